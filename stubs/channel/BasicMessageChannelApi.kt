// Stand-in for Flutter's BasicMessageChannel: messages of a codec over a binary messenger; a
// handler that throws gets the empty reply from the messenger.
package channel

import io.flutter.embedding.engine.dart.sendToDart
import io.flutter.embedding.engine.dart.setPlatformHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class BasicMessageChannelApi(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: MessageCodec<Any?>,
    taskQueue: BinaryMessenger.TaskQueue?,
) {
    fun setMessageHandler(handler: MessageHandler?) {
        // The taskQueue argument is dropped, so the handler is registered without it; Flutter's
        // BasicMessageChannel registers its handler on that task queue.
        messenger.setPlatformHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                h.onMessage(codec.decodeMessage(message)) { reply.reply(codec.encodeMessage(it)) }
            }
        })
    }

    fun send(message: Any?, callback: ReplyCallback?) {
        messenger.sendToDart(name, codec.encodeMessage(message), callback?.let { cb ->
            BinaryMessenger.BinaryReply { cb.onReply(codec.decodeMessage(it)) }
        })
    }

    fun interface MessageHandler {
        fun onMessage(message: Any?, result: Reply)
    }

    fun interface ReplyCallback {
        fun onReply(reply: Any?)
    }
}
