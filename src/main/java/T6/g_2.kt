package T6

import app.platform.ThemeModeCodec
import io.flutter.plugin.common.MessageCodec

/** Makes the codec of the ph pigeon file (PhWrapper). */
class g_2(val mode: Int) : () -> MessageCodec<Any?> {
    override fun invoke(): MessageCodec<Any?> = ThemeModeCodec()
}
