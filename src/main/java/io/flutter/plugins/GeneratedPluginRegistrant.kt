/*
 * Each call adds a new ObdPlugin instance to the given engine; it is the only plugin added.
 */
package io.flutter.plugins

import app.obd.plugin.ObdPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * What Flutter's tool generates inside the app: adds each plug-in of the app to the engine.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(ObdPlugin())
    }
}
