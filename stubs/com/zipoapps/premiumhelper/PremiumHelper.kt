// Stand-in for Zipo Apps' PremiumHelper: billing, ads, consent, remote config, rating and
// analytics. No services behind it: it answers unpaid, its remote config starts empty and gives
// back the caller's default, and it records each screen, ad and event asked of it.
package com.zipoapps.premiumhelper

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView

class PremiumHelper private constructor() {
    /** Screens and ads asked for, in order ("interstitial", "rate_dialog", "banner:medium_rect"...). */
    val requests = ArrayList<String>()
    val billing = Billing()
    val ads = AdsSettings()
    val remoteConfig = RemoteConfig()
    val analytics = Analytics()
    val consentManager = ConsentManager(this)
    var ignoreNextAppStart = false

    fun showTermsAndConditions(activity: Activity) {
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
        ads.happyMomentInProgress = false
    }

    fun showRateDialog(fragmentManager: FragmentManager) {
        requests += "rate_dialog"
        fragmentManager.show("RATE_DIALOG")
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

        fun hasActivePurchase() = purchased

        fun setPurchasedForTest(value: Boolean) {
            purchased = value
        }
    }

    class AdsSettings {
        var skipNextFragmentInterstitial = false
        var happyMomentInProgress = false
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

    class ConsentManager(private val helper: PremiumHelper) {
        /** Whether a consent form is there to show (the stand-in has none until set). */
        var available = false

        fun show(activity: Activity) {
            helper.requests += "consent"
        }
    }

    companion object {
        private var instance: PremiumHelper? = null

        @JvmStatic
        fun getInstance(): PremiumHelper = instance ?: PremiumHelper().also { instance = it }

        /** Drops the instance, so the next [getInstance] starts fresh (tests). */
        fun resetForTest() {
            instance = null
        }
    }
}
