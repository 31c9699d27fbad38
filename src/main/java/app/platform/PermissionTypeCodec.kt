package app.platform

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class PermissionTypeCodec : StandardMessageCodec() {
    public override fun readValueOfType(b: Byte, byteBuffer: ByteBuffer): Any? {
        // -127 is the signed byte of the custom type tag 129
        if (b != (-127).toByte()) {
            return super.readValueOfType(b, byteBuffer)
        }
        // A null payload or a raw value with no matching PermissionType decodes to null rather
        // than throwing.
        val value = readValue(byteBuffer) as Number?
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

    public override fun writeValue(stream: ByteArrayOutputStream, obj: Any?) {
        if (obj !is PermissionType) {
            super.writeValue(stream, obj)
            return
        }
        // Must equal the tag checked in readValueOfType, or written types will not read back.
        stream.write(129)
        writeValue(stream, obj.raw)
    }
}
