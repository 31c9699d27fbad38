/*
 * Hosts the Flutter engine and wires up the Android side of the Dart bridge.
 * configureFlutterEngine registers one handler per Pigeon channel for the PhWrapper calls and for
 * the string-resource and locale APIs. It also creates the three outgoing API objects kept in the
 * nullable fields and registers the two banner view factories, which later read platformViewApi
 * from this activity. The lifecycle overrides then push events to Dart through those objects:
 * pause and resume announce themselves, resume also reports the purchase state, and a flag pair
 * armed in onStop makes the next onResume send one app-shared callback. Context wrapping and an
 * application callback go through FlutterApp.instance when it exists.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import app.dispatch.ChannelMessageHandler
import app.dispatch.ModalHandler
import app.platform.RewardedAdListener
import app.dispatch.TaggedListener
import app.platform.SettingsListener
import app.platform.PigeonChannelNames
import androidx.activity.DarkModeCheck
import androidx.activity.EdgeToEdge
import androidx.activity.SystemBarStyle
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zipoapps.premiumhelper.PremiumHelper
import channel.BasicMessageChannelApi
import app.platform.MessageApi
import app.platform.PremiumPurchaseHandler
import app.platform.RelaunchHandler
import app.platform.PremiumDialogHandler
import app.platform.PremiumHelperProvider
import events.ActivityLifecycleEvent
import events.AppSharedEvent
import app.platform.ActivityLifecycleApi
import app.platform.AndroidLocaleApi
import app.platform.PlatformViewApi
import app.platform.StringResourcesApi
import app.platform.InterstitialHandler
import app.platform.RemoteConfigBooleanHandler
import app.platform.ActionHandler
import app.platform.EmailHandler
import app.platform.ShareHandler
import app.platform.StringResultHandler
import app.platform.ConsentAvailabilityHandler
import app.platform.SendEventHandler
import app.platform.RemoteConfigStringHandler
import bridge.ReplyCallback
import app.platform.SkipInterstitialHandler
import app.platform.SkipTransitionHandler
import app.tree.IgnoreNextStartHandler

/**
 * Also implements PremiumHelperProvider, whose codec is used by every PhWrapper channel registered
 * below.
 */
class MainActivity : FlutterFragmentActivity(), PremiumHelperProvider {
    /**
     * All three outgoing API objects stay null until configureFlutterEngine assigns them. Each
     * lifecycle override checks its own field and skips the send when it is null, so events raised
     * before the engine is configured are dropped, not queued.
     */
    var messageApi: MessageApi? = null
    var activityLifecycleApi: ActivityLifecycleApi? = null
    var platformViewApi: PlatformViewApi? = null

    /**
     * Set only in onStop and consumed by the next onResume, which clears it before sending
     * onAppShared, so one armed stop yields at most one callback.
     */
    var appSharePending = false
    /**
     * Read and cleared in onStop. When it is true at stop time, it is turned into appSharePending.
     */
    var wasStopped = false

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Captured before super.configureFlutterEngine runs, and used at the end to register the
        // banner factories on its registry.
        val platformViewsController = flutterEngine.platformViewsController
        super.configureFlutterEngine(flutterEngine)
        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger

        // PhWrapper host API handlers
        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.hasActivePurchase", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(ModalHandler(this, 29))

        // Each registration pairs one channel name with one handler instance. Several handler
        // classes recur with a different integer (RelaunchHandler 0 and 1, PremiumDialogHandler 0
        // and 1, SkipInterstitialHandler 2 and 1, PremiumPurchaseHandler 1 and 0, ActionHandler 6
        // here and 5 for locale). For those channels the integer is the only difference between
        // instances, so it must stay paired with its channel name.
        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showInterstitialAd", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(InterstitialHandler(this, 9))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showPremiumOffering", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(RelaunchHandler(this, 0))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.onHappyMoment", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(TaggedListener(this, 9))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showTermsAndConditions", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(PremiumDialogHandler(this, 0))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showPrivacyPolicy", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(ActionHandler(this, 6))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.sendEmail", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(EmailHandler(this, 8))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.shareMyApp", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(ShareHandler(this, 7))

        // IgnoreNextStartHandler, and SkipTransitionHandler further down, are built without a
        // reference to this activity, unlike the other PhWrapper handlers.
        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.ignoreNextAppStart", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(IgnoreNextStartHandler())

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.skipNextActivityInterstitial", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(SkipInterstitialHandler(this, 2))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.skipNextFragmentInterstitial", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(PremiumPurchaseHandler(this, 1))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.skipNextTransitionInterstitial", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(SkipTransitionHandler())

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showConsentDialog", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(RelaunchHandler(this, 1))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.isConsentAvailable", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(ConsentAvailabilityHandler(this, 25))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showRateDialog", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(PremiumDialogHandler(this, 1))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.sendEvent", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(SendEventHandler(this))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.goToSettings", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(SettingsListener(this))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.showRewardedAd", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(RewardedAdListener(this, 5))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.setVisionMode", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(SkipInterstitialHandler(this, 1))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.getRemoteConfigString", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(RemoteConfigStringHandler(this))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.getRemoteConfigInt", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(PremiumPurchaseHandler(this, 0))

        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.getRemoteConfigBoolean", ""),
            PremiumHelperProvider.codec,
            null,
        ).setMessageHandler(RemoteConfigBooleanHandler(this, 28))

        // Assigned after the PhWrapper handlers but before the factories are registered. The
        // factories read platformViewApi only when a view is created, so each banner gets whatever
        // this field holds at that moment.
        messageApi = MessageApi(binaryMessenger)
        platformViewApi = PlatformViewApi(binaryMessenger)
        activityLifecycleApi = ActivityLifecycleApi(binaryMessenger)

        // Register StringResourcesApi handler
        val stringResultHandler = StringResultHandler(this, 5)
        // Unlike the PhWrapper channels, this one uses StringResourcesApi.codec and wraps its
        // handler in ChannelMessageHandler.
        BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.native.StringResourcesApi.getString", ""),
            StringResourcesApi.codec,
            null,
        ).setMessageHandler(ChannelMessageHandler(stringResultHandler))

        // The view type strings must match the ones the Dart side passes when it embeds these
        // platform views.
        platformViewsController.registry.registerViewFactory(
            "banner_adaptive_anchored",
            BannerAdaptiveAnchoredFactory(this),
        )

        platformViewsController.registry.registerViewFactory(
            "banner_medium_rect",
            BannerMediumRectFactory(this),
        )

        // Locale updates are only handled when the application hooks are available
        val appHooks = FlutterApp.instance
        // The channel is built either way, so that without app hooks setMessageHandler(null)
        // leaves updateLocale with no handler on this messenger.
        val localeChannel = BasicMessageChannelApi(
            binaryMessenger,
            PigeonChannelNames.concat("dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.native.AndroidLocaleApi.updateLocale", ""),
            AndroidLocaleApi.codec,
            null,
        )
        if (appHooks != null) {
            // Unlike the other handlers, this ActionHandler is bound to the application hooks, not
            // to the activity.
            localeChannel.setMessageHandler(ActionHandler(appHooks, 5))
        } else {
            localeChannel.setMessageHandler(null)
        }
    }

    override fun attachBaseContext(base: Context?) {
        // Three paths, each calling super.attachBaseContext once. With a non-null base and an
        // existing FlutterApp.instance, the activity is attached to hooks.wrap(base). With a
        // non-null base and no instance, the return inside let attaches base unwrapped. A null
        // base falls through the elvis to super.
        base?.let {
            val hooks = FlutterApp.instance ?: return super.attachBaseContext(it)
            super.attachBaseContext(hooks.wrap(it))
        } ?: super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val darkModeCheck = DarkModeCheck.INSTANCE
        // Edge-to-edge is enabled before super.onCreate, with the same SystemBarStyle used for
        // both the status bar and the navigation bar.
        EdgeToEdge.enable(this, SystemBarStyle(0, 0, 1, darkModeCheck), SystemBarStyle(0, 0, 1, darkModeCheck))
        super.onCreate(savedInstanceState)
        // Installed only when FlutterApp.instance exists; otherwise no callback is set.
        FlutterApp.instance?.callback = FlutterAppCallback(this, 1)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // RESULT_OK is used whatever the user chose. Denials travel only in the grant-results
        // extra, which the androidx permission contracts read under these two keys.
        val resultCode = RESULT_OK
            // Re-dispatching through activityResultRegistry lets a launcher registered under the
            // same request code receive the permission outcome as an activity result.
            activityResultRegistry.dispatchResult(
                requestCode, resultCode,
                Intent()
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions)
                    .putExtra(
                        "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        grantResults
                    )
            )
    }

    override fun onPause() {
        // A new channel object is built on each pause and the event is sent before super.onPause.
        // The whole send is skipped when configureFlutterEngine has not run.
        activityLifecycleApi?.let { api ->
            val callback = ActivityLifecycleEvent(0)
            val channelName =
                "dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.native.AndroidActivityLifecycleCallback.onPause.android_activity_lifecycle_channel"
            // The pause payload is null. ActivityLifecycleEvent(0) receives the reply, where
            // onResume uses ActivityLifecycleEvent(1).
            BasicMessageChannelApi(api.binaryMessenger, channelName, ActivityLifecycleApi.codec, null)
                .send(null, ReplyCallback(callback, channelName))
        }
        super.onPause()
    }

    override fun onResume() {
        activityLifecycleApi?.let { api ->
            val hasActivePurchase = PremiumHelper.getInstance().billing.hasActivePurchase()
            val callback = ActivityLifecycleEvent(1)
            val channelName =
                "dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.native.AndroidActivityLifecycleCallback.onResume.android_activity_lifecycle_channel"
            // Sends a one-element list holding the flag, for example [true] while a purchase is
            // active. This happens before super.onResume runs.
            BasicMessageChannelApi(api.binaryMessenger, channelName, ActivityLifecycleApi.codec, null)
                .send(listOf(hasActivePurchase), ReplyCallback(callback, channelName))
        }
        super.onResume()

        // Runs after super.onResume. Example: a stop with wasStopped true sets appSharePending;
        // this resume clears it and sends onAppShared once; the following resume sends nothing.
        if (appSharePending) {
            // Cleared before the send, even when messageApi is null, so a callback that cannot be
            // sent is dropped, not retried.
            appSharePending = false
            messageApi?.let { api ->
                val callback = AppSharedEvent()
                val channelName =
                    "dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhCallbacks.onAppShared.ph_callbacks_channel"
                BasicMessageChannelApi(api.binaryMessenger, channelName, MessageApi.codec, null)
                    .send(null, ChannelMessageHandler(callback, channelName))
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // super.onStop runs first, and the flag swap happens after it.
        if (wasStopped) {
            wasStopped = false
            appSharePending = true
        }
    }

    companion object {
        const val COUNTER_START = 0
    }
}
