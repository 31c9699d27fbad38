/*
 * Registers itself as the stream handler of a Flutter event channel and forwards values to the
 * current listener; onListen stores the sink, onCancel clears it, and send drops values while none
 * is attached.
 */
package app.obd.plugin

import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel

open class EventSink(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) : EventChannel.StreamHandler {
    var sink: EventChannel.EventSink? = null

    init {
        val eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, channelName())
        eventChannel.setStreamHandler(this)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        sink = events
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    /**
     * Called from the constructor before subclass fields exist, so overrides must return a
     * constant.
     */
    open fun channelName(): String {
        throw NullPointerException()
    }

    fun send(arg: Any?, mainLooper: Boolean) {
        sink?.let {
            if (!mainLooper) {
                it.success(arg)
            } else {
                Handler(Looper.getMainLooper()).post {
                    it.success(arg)
                }
            }
        }
    }
}
