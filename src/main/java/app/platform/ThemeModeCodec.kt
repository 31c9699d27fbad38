package app.platform

import s7.r_2
import java.nio.ByteBuffer

class ThemeModeCodec : r_2() {
    public override fun f(b: Byte, byteBuffer: ByteBuffer): Any? {
        // -127 is the signed byte of the custom type tag 129
        if (b != (-127).toByte()) {
            return super.f(b, byteBuffer)
        }
        // A null payload or a raw value with no matching ThemeMode decodes to null rather than
        // throwing.
        val value = e(byteBuffer) as Long?
        if (value != null) {
            val raw = value.toInt()
            for (mode in ThemeMode.values()) {
                if (mode.raw == raw) {
                    return mode
                }
            }
        }
        return null
    }

    public override fun k(stream: r_2.a_2, obj: Any?) {
        if (obj !is ThemeMode) {
            super.k(stream, obj)
            return
        }
        // Must equal the tag checked in f, or written modes will not read back.
        stream.write(129)
        k(stream, obj.raw)
    }
}
