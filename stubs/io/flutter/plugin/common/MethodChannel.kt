// Stand-in for Flutter's MethodChannel: method calls over a binary messenger with the standard
// method codec. A handler's notImplemented() is an empty reply; an exception an error envelope.
package io.flutter.plugin.common

import android.util.Log
import io.flutter.embedding.engine.dart.setPlatformHandler

class MethodChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: StandardMethodCodec = StandardMethodCodec.INSTANCE,
) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setPlatformHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMethodCall(message!!)
                try {
                    h.onMethodCall(call, object : Result {
                        override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    // Flutter logs the failure and sends the stack trace as a fourth envelope
                    // field, with null details.
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, Log.getStackTraceString(e)))
                }
            }
        })
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
