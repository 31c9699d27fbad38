// Stand-in for Flutter's DartMessenger, in-process, with two sides. The host's channel classes
// (MethodChannel, EventChannel, BasicMessageChannelApi) are the platform side; whoever calls
// send/setMessageHandler directly (the start's driver, tests) plays Dart. What one side sends to a
// name reaches the other side's handler on that name, on the sender's thread; no handler, or one
// that throws, gives a null reply, as in Flutter. A buffer's content is its bytes up to its position.
package io.flutter.embedding.engine.dart

import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class DartMessenger : BinaryMessenger {
    private val platform = ConcurrentHashMap<String, BinaryMessageHandler>()
    private val dart = ConcurrentHashMap<String, BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) = deliver(platform[channel], message, callback)

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) = put(dart, channel, handler)

    /**
     * In Flutter, a message to a Dart channel with no handler waits in channel buffers until one
     * is set, but here it gets a null reply at once.
     */
    internal fun sendToDart(channel: String, message: ByteBuffer?, callback: BinaryReply?) = deliver(dart[channel], message, callback)

    internal fun setPlatformHandler(channel: String, handler: BinaryMessageHandler?) = put(platform, channel, handler)

    private fun put(side: MutableMap<String, BinaryMessageHandler>, channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) side.remove(channel) else side[channel] = handler
    }

    private fun deliver(handler: BinaryMessageHandler?, message: ByteBuffer?, callback: BinaryReply?) {
        if (handler == null) return callback?.reply(null) ?: Unit
        var replied = false
        val reply = BinaryReply {
            check(!replied) { "Reply already submitted" }
            replied = true
            callback?.reply(copy(it))
        }
        try {
            handler.onMessage(copy(message), reply)
        } catch (e: Exception) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e)
            if (!replied) reply.reply(null)
        }
    }

    private fun copy(buffer: ByteBuffer?): ByteBuffer? {
        if (buffer == null) return null
        val bytes = ByteArray(buffer.position())
        buffer.duplicate().flip().get(bytes)
        return ByteBuffer.allocateDirect(bytes.size).put(bytes).flip()
    }
}

// The platform side's send and handler, for the host's channel classes.
internal fun BinaryMessenger.sendToDart(channel: String, message: ByteBuffer?, callback: BinaryReply? = null) =
    (this as DartMessenger).sendToDart(channel, message, callback)

internal fun BinaryMessenger.setPlatformHandler(channel: String, handler: BinaryMessageHandler?) =
    (this as DartMessenger).setPlatformHandler(channel, handler)
