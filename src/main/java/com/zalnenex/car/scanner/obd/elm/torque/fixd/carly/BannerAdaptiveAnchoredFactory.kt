/*
 * Builds the adaptive anchored banner platform view whenever Flutter asks for one, handing it the
 * context, the activity, the activity's platformViewApi and the view id.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import lifecycle.ActivityUtils
import android.content.Context
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.common.StandardMessageCodec

class BannerAdaptiveAnchoredFactory(private val activity: MainActivity) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // The args sent from Dart are ignored, and platformViewApi is read from the activity on
        // each call rather than when the factory is built.
        return BannerAdaptiveAnchoredView(context, ActivityUtils.requireActivity(activity), activity.platformViewApi, viewId)
    }
}
