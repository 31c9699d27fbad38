/*
 * Carries two captured values, primary and secondary, into whichever callback interface it is
 * registered under. Each override casts them to the types its callback needs and passes them, with
 * the callback's own argument, to a helper or method. Only invoke reads mode; every other override
 * ignores it. The pair is fixed at construction and read on each call, so repeated firings use the
 * same captured values.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent

import com.applovin.impl.d2_2
import com.applovin.impl.j2_2
import com.applovin.impl.k2_2
import com.applovin.impl.q6_2
import com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.ump.ConsentForm
import com.google.android.ump.UserMessagingPlatform
import com.yandex.mobile.ads.impl.ed
import com.yandex.mobile.ads.impl.l52
import com.yandex.mobile.ads.impl.n00
import com.yandex.mobile.ads.impl.nr0
import com.yandex.mobile.ads.impl.sh1
import com.yandex.mobile.ads.impl.vh1
import com.yandex.mobile.ads.impl.zy

import com.zipoapps.premiumhelper.PremiumHelper
import guard.SyncGuard
import upload.EventUploader

import java.util.HashMap

/**
 * Nothing checks primary or secondary at construction; a wrong type shows up only as a
 * ClassCastException when a callback fires.
 */
class TaggedCallback(
    val mode: Int,
    val primary: Any?,
    val secondary: Any?
) : OnCompleteListener<Any?>, Continuation<Any?, Any?>, SyncGuard.GuardedWork,
    com.applovin.impl.d_2.b_2, UserMessagingPlatform.OnConsentFormLoadSuccessListener,
    k2_2.a_2, n00.g_2.a_2, nr0.a_2, OnPaidEventListener {
    /**
     * Runs when the task completes, whether it succeeded or failed, and hands the original intent
     * back so the service can finish that task.
     */
    override fun onComplete(task: Task<Any?>) {
        val target = primary as IntentTaskService
        val intent = secondary as Intent
        target.finishTask(intent)
    }

    /**
     * Records every request in the uploader's store as one unit of guarded work; the null return
     * carries no result.
     */
    override fun execute(): Any? {
        val uploader = primary as EventUploader
        val requests = secondary as Iterable<*>
        uploader.store.recordAll(requests)
        return null
    }

    override fun invoke(event: Any?) {
        // Mode 7 reads secondary as a String, mode 8 as an sh1 and any other mode as a vh1, so a
        // mismatch between mode and secondary throws.
        when (mode) {
            7 -> zy.i(primary as ed.a_2, secondary as String, event as ed)
            8 -> zy.d0(primary as ed.a_2, secondary as sh1, event as ed)
            else -> zy.g0(primary as ed.a_2, secondary as vh1, event as ed)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? {
        // The cast to HashMap<String, String> is unchecked, so wrong key or value types only
        // surface when the map's entries are read.
        return (primary as com.google.firebase.remoteconfig.internal.c_2).b(
            task,
            0L,
            secondary as HashMap<String, String>
        )
    }

    override fun a(
        rendererIndex: Int,
        trackGroup: l52,
        formatSupports: IntArray
    ): MutableList<Any?> {
        // Passes the helper's list back unchanged as the result for this renderer index and track
        // group.
        return n00.i(primary as n00.c_2, secondary as String, rendererIndex, trackGroup, formatSupports)
    }

    override fun a(activity: Activity) {
        val debuggerCenter = primary as com.applovin.impl.m_2
        val sdk = secondary as com.applovin.impl.sdk.k_2
        val waterfallsActivity = activity as MaxDebuggerAdUnitWaterfallsListActivity
        com.applovin.impl.p_2.c(debuggerCenter, sdk, waterfallsActivity)
    }

    override fun a(item: d2_2?, section: j2_2?) {
        val controller = primary as q6_2
        val sdk = secondary as com.applovin.impl.sdk.k_2
        q6_2.a(controller, sdk, item, section)
    }

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        com.applovin.impl.privacy.cmp.a_2.f(
            primary as com.applovin.impl.privacy.cmp.a_2,
            secondary as com.applovin.impl.privacy.cmp.a_2.a_3,
            consentForm
        )
    }

    /**
     * Reports the paid event keyed by the ad unit id stored in primary.
     */
    override fun onPaidEvent(adValue: AdValue) {
        val adUnitId = primary as String
        val adView: BaseAdView = secondary as AdView
        val adRevenue = PremiumHelper.getInstance().analytics
        // If the view has no response info yet, the adapter class name is passed on as null.
        val mediationAdapterClassName = adView.responseInfo
            ?.mediationAdapterClassName
        adRevenue.reportPaidEvent(adUnitId, adValue, mediationAdapterClassName)
    }
}
