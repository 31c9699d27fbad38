// Stand-in for Flutter's EventChannel: the other side's "listen"/"cancel" method calls reach the
// StreamHandler; each event goes back to the channel name as a success (or error) envelope, the
// end of the stream as an empty message.
package io.flutter.plugin.common

import io.flutter.embedding.engine.dart.sendToDart
import io.flutter.embedding.engine.dart.setPlatformHandler

class EventChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: StandardMethodCodec = StandardMethodCodec.INSTANCE,
) {
    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setPlatformHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMethodCall(message!!)
                try {
                    // Unlike Flutter, a second listen does not cancel the first, and cancel with
                    // no active stream still succeeds.
                    when (call.method) {
                        "listen" -> h.onListen(call.arguments, Sink())
                        "cancel" -> h.onCancel(call.arguments)
                        else -> return@BinaryMessageHandler reply.reply(null)
                    }
                    reply.reply(codec.encodeSuccessEnvelope(null))
                } catch (e: RuntimeException) {
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
                }
            }
        })
    }

    /**
     * Unlike Flutter's sink, this one still sends after cancel or end of stream.
     */
    private inner class Sink : EventSink {
        override fun success(event: Any?) = messenger.sendToDart(name, codec.encodeSuccessEnvelope(event))

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            messenger.sendToDart(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

        override fun endOfStream() = messenger.sendToDart(name, null)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }
}
