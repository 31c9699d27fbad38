// Stand-in for Flutter's FlutterEngine: no Dart VM, only what the host side uses: the executor's
// in-process messenger, the platform views controller and the plug-in registry.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformViewsController = PlatformViewsController()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))

    /** Detaches the plug-ins, as Flutter does when the activity's engine is destroyed. */
    fun destroy() {
        // Flutter's destroy also shuts down the native engine, but only these two steps run here.
        plugins.removeAll()
        platformViewsController.detach()
    }
}
