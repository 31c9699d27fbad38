// Stand-in for Flutter's BinaryMessenger: raw byte messages by channel name.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?) = send(channel, message, null)

    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }

    /**
     * Nothing here makes or uses one, unlike Flutter's makeBackgroundTaskQueue.
     */
    interface TaskQueue
}
