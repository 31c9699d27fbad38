/*
 * Starts MainActivity under Robolectric and drives its Pigeon channels through the Flutter
 * engine's binary messenger. Every PhWrapper method must reply exactly once, with results and
 * errors in Pigeon's list envelope. Side effects must reach the PremiumHelper test instance,
 * started intents, fragments, dialogs and analytics. dart() stands in for Dart-side handlers, so
 * messages the activity sends out can be recorded. PremiumHelper is reset before each activity is
 * built, so requests and flags from one test do not carry into the next.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import bridge.ReplyCallback
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.activity.result.ActivityResult
import bridge.ChannelError
import com.zipoapps.premium.relaunch.RelaunchActivity
import com.zipoapps.premiumhelper.PremiumHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

/**
 * Prefix of every Pigeon channel name here; PH adds the PhWrapper host API.
 */
private const val PIGEONS = "dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons."
private const val PH = PIGEONS + "ph.PhWrapper."

@RunWith(RobolectricTestRunner::class)
class MainActivityChannelsTest {
    private val codec = StandardMessageCodec.INSTANCE
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on every use, because recreation replaces the activity.
     */
    private val activity get() = controller.get()
    private val ph get() = PremiumHelper.getInstance()

    @Before
    fun start() {
        // Must run before setup so the activity binds to a fresh helper.
        PremiumHelper.resetForTest()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun send(channel: String, message: Any?): Any? {
        // Stays "no reply" when the handler does not answer synchronously.
        var reply: Any? = "no reply"
        activity.flutterEngine.dartExecutor.binaryMessenger.send(channel, codec.encodeMessage(message)) { reply = codec.decodeMessage(it) }
        return reply
    }

    private fun ph(method: String, vararg args: Any?) = send(PH + method, args.toList())

    /** Dart listening on [channel]: records each message and replies success. */
    private fun dart(channel: String) = ArrayList<Any?>().also { got ->
        activity.flutterEngine.dartExecutor.binaryMessenger.setMessageHandler(channel) { message, reply ->
            got.add(codec.decodeMessage(message))
            // An empty list is the success reply for a void callback.
            reply.reply(codec.encodeMessage(listOf<Any?>()))
        }
    }

    /**
     * Pops the next started intent, so each call consumes one.
     */
    private fun startedIntent(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun job15_startedActivityServesEveryChannel() {
        assertEquals(0, activity.window.statusBarColor) // edge to edge: transparent bars
        val calls = listOf("hasActivePurchase", "showInterstitialAd", "showTermsAndConditions", "showPrivacyPolicy",
            "sendEmail", "shareMyApp", "ignoreNextAppStart", "skipNextActivityInterstitial", "skipNextFragmentInterstitial",
            "skipNextTransitionInterstitial", "showConsentDialog", "isConsentAvailable", "showRateDialog", "goToSettings",
            "showRewardedAd").map { PH + it to listOf<Any?>() } + listOf(
            PH + "showPremiumOffering" to listOf("x"), PH + "onHappyMoment" to listOf(1L),
            PH + "sendEvent" to listOf("e", null), PH + "setVisionMode" to listOf(true),
            PH + "getRemoteConfigString" to listOf("k", "d"), PH + "getRemoteConfigInt" to listOf("k", 1L),
            PH + "getRemoteConfigBoolean" to listOf("k", false), PIGEONS + "native.StringResourcesApi.getString" to listOf("app_name"),
            PIGEONS + "native.AndroidLocaleApi.updateLocale" to listOf("en"))
        // Every reply is a one-element list, the success envelope; an error would be a
        // three-element list.
        for ((channel, args) in calls) assertEquals(channel, 1, (send(channel, args) as List<*>).size)
    }

    @Test
    fun job16_unpaidAndPremiumOffering() {
        assertEquals(listOf(false), ph("hasActivePurchase"))
        ph.billing.setPurchasedForTest(true)
        assertEquals(listOf(true), ph("hasActivePurchase"))
        // showPremiumOffering launches RelaunchActivity and passes the Dart-given source as an
        // extra.
        assertEquals(listOf(null), ph("showPremiumOffering", "settings"))
        val intent = startedIntent()
        assertEquals(RelaunchActivity::class.java.name, intent.component!!.className)
        assertEquals("settings", intent.getStringExtra("source"))
    }

    @Test
    fun job17_adRequestsReachTheHelperWithOneReplyEach() {
        val replies = listOf(ph("showInterstitialAd"), ph("showRewardedAd"), ph("onHappyMoment", 2L), ph("ignoreNextAppStart"),
            ph("skipNextActivityInterstitial"), ph("skipNextFragmentInterstitial"), ph("skipNextTransitionInterstitial"),
            ph("setVisionMode", true))
        // Idling lets any posted work run before the recorded requests are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Each call replies with a single null, a void success.
        assertEquals(List(8) { listOf(null) }, replies)
        // Only the ad requests are recorded, with the happy moment carrying its count. The skip
        // and vision calls set flags on the helper instead.
        assertEquals(listOf("interstitial", "rewarded", "happy_moment:2"), ph.requests)
        val ads = ph.ads
        assertTrue(ph.ignoreNextAppStart && ads.skipNextActivityInterstitial && ads.skipNextFragmentInterstitial && ads.skipNextTransitionInterstitial && ads.visionMode)
    }

    @Test
    fun job18_remoteConfigGivesHeldValueElseDefault() {
        // With nothing held, each getter returns the default it is given.
        assertEquals(listOf("d"), ph("getRemoteConfigString", "k", "d"))
        assertEquals(listOf(5L), ph("getRemoteConfigInt", "k", 5L))
        assertEquals(listOf(true), ph("getRemoteConfigBoolean", "k", true))
        // Held values are strings, parsed to Long or Boolean by the int and boolean getters.
        ph.remoteConfig.values += mapOf("s" to "held", "n" to "42", "b" to "false")
        assertEquals(listOf("held"), ph("getRemoteConfigString", "s", "d"))
        assertEquals(listOf(42L), ph("getRemoteConfigInt", "n", 5L))
        assertEquals(listOf(false), ph("getRemoteConfigBoolean", "b", true))
    }

    @Test
    fun job19_consent() {
        assertEquals(listOf(false), ph("isConsentAvailable"))
        ph.consentManager.available = true
        assertEquals(listOf(true), ph("isConsentAvailable"))
        ph("showConsentDialog")
        assertEquals(listOf("consent"), ph.requests)
    }

    @Test
    fun job20_linksDialogsAndOneShotShare() {
        listOf("showTermsAndConditions", "showPrivacyPolicy", "sendEmail", "showRateDialog").forEach { ph(it) }
        assertEquals(listOf("terms", "privacy_policy", "email", "rate_dialog"), ph.requests)
        // Of these four, only the rate dialog is shown as a fragment, under the tag RATE_DIALOG.
        assertEquals(listOf("RATE_DIALOG"), activity.supportFragmentManager.shownTags)
        ph("goToSettings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedIntent().action)

        val shared = dart(PIGEONS + "ph.PhCallbacks.onAppShared.ph_callbacks_channel")
        controller.pause().stop().restart().resume()
        assertEquals(0, shared.size) // a stop without a share arms nothing
        assertEquals(listOf(null), ph("shareMyApp"))
        // After shareMyApp, the next return to the activity reports onAppShared once. A further
        // cycle reports nothing, so a share is reported only once.
        controller.pause().stop().restart().resume()
        assertEquals(1, shared.size)
        controller.pause().stop().restart().resume()
        assertEquals(1, shared.size)
    }

    @Test
    fun job21_eventReachesAnalytics() {
        assertEquals(listOf(null), ph("sendEvent", "scan_done", mapOf("codes" to 2L)))
        // The Long parameter reaches analytics unchanged.
        assertEquals(listOf("scan_done" to mapOf("codes" to 2L)), ph.analytics.events)
    }

    @Test
    fun job22_stringResources() {
        val channel = PIGEONS + "native.StringResourcesApi.getString"
        assertEquals(listOf("Car Scanner"), send(channel, listOf("app_name")))
        val error = send(channel, listOf("no_such_name")) as List<*>
        // An unknown resource name replies with a three-element error list whose first item is the
        // exception's class name.
        assertEquals(listOf("NotFoundException", 3), listOf(error[0], error.size))
    }

    @Test
    fun job23_localeIsAppliedAndActivityRecreatedAfterDelay() {
        val old = activity
        // updateLocale takes a language tag, so "de-DE" becomes Locale.GERMANY.
        assertEquals(listOf(null), send(PIGEONS + "native.AndroidLocaleApi.updateLocale", listOf("de-DE")))
        val app = FlutterApp.instance!!
        assertEquals(Locale.GERMANY, app.locale)
        assertEquals(Locale.GERMANY, app.wrap(old).resources.configuration.locales[0])
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog is still showing at 1400 ms. 100 ms later, 1500 ms in total, it has closed
        // and the activity has been recreated with the new locale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(!dialog.isShowing)
        assertNotSame(old, activity)
        assertTrue(!activity.isFinishing)
        assertEquals(Locale.GERMANY, activity.resources.configuration.locales[0])
    }

    @Test
    fun job24_lifecycleToDartAndReplyHandling() {
        val paused = dart(PIGEONS + "native.AndroidActivityLifecycleCallback.onPause.android_activity_lifecycle_channel")
        val resumed = dart(PIGEONS + "native.AndroidActivityLifecycleCallback.onResume.android_activity_lifecycle_channel")
        controller.pause().resume()
        // onPause sends no arguments, while onResume sends a list holding false.
        assertEquals(listOf(null), paused)
        assertEquals(listOf(listOf(false)), resumed)

        val results = ArrayList<Result<Unit>>()
        val callback = ReplyCallback({ results.add(it) }, "c")
        // A null reply becomes channel-error, and a three-element list becomes a ChannelError
        // carrying its code. An empty list is success.
        listOf(null, listOf("code", "message", "details"), listOf<Any?>()).forEach { callback.onReply(it) }
        val errors = results.map { (it.exceptionOrNull() as ChannelError?)?.code }
        assertEquals(listOf("channel-error", "code", null), errors)
        assertTrue(results[2].isSuccess)
    }

    @Test
    fun job25_permissionResultsReplayedIntoRegistry() {
        val got = ArrayList<ActivityResult>()
        activity.activityResultRegistry.register(7) { got.add(it) }
        // A permissions result for request code 7 is forwarded to the registry as an
        // ActivityResult with RESULT_OK. The permission and grant arrays travel as extras.
        activity.onRequestPermissionsResult(7, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val data = got.single().data!!
        assertEquals(android.app.Activity.RESULT_OK, got.single().resultCode)
        assertEquals(listOf(Manifest.permission.CAMERA), data.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")!!.toList())
        assertEquals(listOf(0), data.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")!!.toList())
    }

    @Test
    fun job26_bannerViewsAskForTheirBannerAndCallBack() {
        val loaded = dart(PIGEONS + "native.PlatformViewApi.onBannerLoaded")
        val methods = StandardMethodCodec.INSTANCE
        // Each create call's index becomes the view id, and viewType selects the banner kind.
        listOf("banner_adaptive_anchored", "banner_medium_rect").forEachIndexed { id, type ->
            activity.flutterEngine.dartExecutor.binaryMessenger.send("flutter/platform_views",
                methods.encodeMethodCall(MethodCall("create", mapOf("id" to id, "viewType" to type)))) { methods.decodeEnvelope(it!!) }
        }
        assertEquals(listOf("banner:adaptive_anchored", "banner:medium_rect"), ph.requests)
        // Each banner reports its view id together with a per-kind number, 50 or 250 here.
        assertEquals(listOf(listOf(0L, 50L), listOf(1L, 250L)), loaded)
    }

    @Test
    fun wrongShapedMessagesGetErrorReplies() {
        // Arguments of the wrong type, or too few of them, produce an error envelope instead of a
        // crash. The envelope names the exception the cast or index raised.
        for ((method, args) in listOf("getRemoteConfigString" to listOf(5L, "d"), "sendEvent" to listOf<Any?>(),
            "setVisionMode" to listOf("yes"))) {
            val reply = send(PH + method, args) as List<*>
            assertEquals(method, 3, reply.size)
            assertTrue(method, reply[0] in setOf("ClassCastException", "IndexOutOfBoundsException", "ArrayIndexOutOfBoundsException"))
        }
    }
}
