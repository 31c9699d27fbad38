// Stand-in for Zipo Apps' PremiumHelper (d_2): billing, ads, consent, remote config, rating and
// analytics. No services behind it: it answers unpaid, its remote config starts empty and gives
// back the caller's default, and it records each screen, ad and event asked of it.
package com.zipoapps.premiumhelper

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView

class d_2 private constructor() {
    /** Screens and ads asked for, in order ("interstitial", "rate_dialog", "banner:medium_rect"...). */
    val requests = ArrayList<String>()
    val i = Billing()
    val n = AdsSettings()
    val j = RemoteConfig()
    val k = Analytics()
    val C = ConsentManager(this)
    var ignoreNextAppStart = false

    /** Terms and conditions. */
    fun l(activity: Activity) {
        requests += "terms"
    }

    fun showPrivacyPolicy(activity: Activity) {
        requests += "privacy_policy"
    }

    fun showInterstitialAd(activity: Activity) {
        requests += "interstitial"
    }

    fun showRewardedAd(activity: Activity) {
        requests += "rewarded"
    }

    fun onHappyMoment(activity: Activity, skippedExchanges: Int) {
        requests += "happy_moment:$skippedExchanges"
        n.i = false
    }

    fun sendEmail(activity: Activity) {
        requests += "email"
    }

    fun shareMyApp(activity: Activity) {
        requests += "share"
    }

    /** An AdMob banner view of the given height; no ad network fills it here. */
    fun loadBanner(context: Context, type: String, heightDp: Int): AdView {
        requests += "banner:$type"
        return AdView(context).also { it.minimumHeight = (heightDp * context.resources.displayMetrics.density).toInt() }
    }

    class Billing {
        private var purchased = false

        /** Whether a purchase is active. */
        fun g() = purchased

        fun setPurchasedForTest(value: Boolean) {
            purchased = value
        }
    }

    class AdsSettings {
        /** Skip the next fragment interstitial. */
        var h = false
        /** A happy moment is in progress. */
        var i = false
        var skipNextActivityInterstitial = false
        var skipNextTransitionInterstitial = false
        var visionMode = false
    }

    class RemoteConfig {
        val values = HashMap<String, String>()

        fun contains(key: String) = key in values

        fun getString(key: String, default: String) = values[key] ?: default

        fun getLong(key: String, default: Long) = values[key]?.toLongOrNull() ?: default

        fun getBoolean(key: String, default: Boolean) = values[key]?.toBooleanStrictOrNull() ?: default
    }

    class Analytics {
        val events = ArrayList<Pair<String, Map<*, *>?>>()

        fun sendEvent(name: String, params: Map<*, *>?) {
            events += name to params
        }

        fun reportPaidEvent(adUnitId: String, adValue: AdValue, adapterClassName: String?) {
            events += "paid_ad_impression" to mapOf("ad_unit_id" to adUnitId, "value_micros" to adValue.valueMicros,
                "currency" to adValue.currencyCode, "adapter" to adapterClassName)
        }
    }

    class ConsentManager(private val helper: d_2) {
        /** Whether a consent form is there to show (the stand-in has none until set). */
        var available = false

        fun show(activity: Activity) {
            helper.requests += "consent"
        }
    }

    companion object a_2 {
        private var instance: d_2? = null

        @JvmStatic
        fun a(): d_2 = instance ?: d_2().also { instance = it }

        /** Rate dialog through the fragment manager; [mask] is the default-argument mask. */
        @JvmStatic
        fun k(helper: d_2, fragmentManager: FragmentManager, mask: Int) {
            helper.requests += "rate_dialog"
            fragmentManager.show("RATE_DIALOG")
        }

        /** Drops the instance, so the next [a] starts fresh (tests). */
        fun resetForTest() {
            instance = null
        }
    }
}
