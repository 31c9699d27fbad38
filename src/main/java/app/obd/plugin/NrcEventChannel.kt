/*
 * Publishes values to Flutter listeners through the event channel ending in obd2-nrc.
 */
package app.obd.plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin

class NrcEventChannel(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) : EventSink(flutterPluginBinding)  {
    override fun channelName(): String {
        return "com.xappify.plugin/obd2-nrc"
    }
}
