/*
 * Serves as a lazy codec initializer, building a new ThemeModeCodec on each call.
 */
package app.platform

import io.flutter.plugin.common.MessageCodec

/** Makes the codec of the ph pigeon file (PhCallbacks). */
class MessageApiCodecInitializer : () -> MessageCodec<Any?> {
    override fun invoke(): MessageCodec<Any?> = ThemeModeCodec()
}
