package app.platform

import s7.r_2
import java.nio.ByteBuffer

class PermissionTypeCodec : r_2() {
    public override fun f(b: Byte, byteBuffer: ByteBuffer): Any? {
        // -127 is the signed byte of the custom type tag 129
        if (b != (-127).toByte()) {
            return super.f(b, byteBuffer)
        }
        // A null payload or a raw value with no matching PermissionType decodes to null rather
        // than throwing.
        val value = e(byteBuffer) as Long?
        if (value != null) {
            val raw = value.toInt()
            for (type in PermissionType.values()) {
                if (type.raw == raw) {
                    return type
                }
            }
        }
        return null
    }

    public override fun k(stream: r_2.a_2, obj: Any?) {
        if (obj !is PermissionType) {
            super.k(stream, obj)
            return
        }
        // Must equal the tag checked in f, or written types will not read back.
        stream.write(129)
        k(stream, obj.raw)
    }
}
