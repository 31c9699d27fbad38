/*
 * Builds a new ThemeModeCodec on each invocation, the same codec whatever mode it was given.
 */
package app.platform

import app.platform.ThemeModeCodec
import io.flutter.plugin.common.MessageCodec

/** Makes the codec of the ph pigeon file (PhWrapper). */
class PhWrapperCodecInitializer(val mode: Int) : () -> MessageCodec<Any?> {
    override fun invoke(): MessageCodec<Any?> = ThemeModeCodec()
}
