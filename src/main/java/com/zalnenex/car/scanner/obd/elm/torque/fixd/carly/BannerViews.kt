/*
 * Platform views that wrap a premium-helper banner in a FrameLayout. The two subclasses fix the
 * banner type and its height in dp: 50 for adaptive anchored and 250 for medium rectangle. The
 * banner is loaded, and Dart is told, while the view is being constructed.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.zipoapps.premiumhelper.PremiumHelper
import io.flutter.plugin.platform.PlatformView
import app.platform.PlatformViewApi

/** A platform view holding the premium helper's banner of [type]; tells Dart once it is in place. */
open class BannerView(context: Context, activity: Activity, api: PlatformViewApi?, viewId: Int, type: String, heightDp: Int) : PlatformView {
    private val container = FrameLayout(context)

    init {
        container.addView(PremiumHelper.getInstance().loadBanner(activity, type, heightDp))
        // Dart's reply is ignored, and with no API nothing is sent.
        api?.onBannerLoaded(viewId.toLong(), heightDp.toLong()) {}
    }

    override fun getView(): View = container

    override fun dispose() = container.removeAllViews()
}

class BannerAdaptiveAnchoredView(context: Context, activity: Activity, api: PlatformViewApi?, viewId: Int) :
    BannerView(context, activity, api, viewId, "adaptive_anchored", 50)

class BannerMediumRectView(context: Context, activity: Activity, api: PlatformViewApi?, viewId: Int) :
    BannerView(context, activity, api, viewId, "medium_rect", 250)
