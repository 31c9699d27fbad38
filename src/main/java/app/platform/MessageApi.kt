/*
 * Holds a BinaryMessenger and shares one codec across all instances, built by
 * MessageApiCodecInitializer on first access.
 */
package app.platform

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class MessageApi(binaryMessenger: BinaryMessenger) {
    @JvmField
    val binaryMessenger: BinaryMessenger = binaryMessenger

    companion object {

        val codec: MessageCodec<Any?> by lazy(MessageApiCodecInitializer())
    }
}
