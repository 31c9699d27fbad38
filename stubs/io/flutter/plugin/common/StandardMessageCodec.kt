// Stand-in for Flutter's StandardMessageCodec: a type byte, then the value, little-endian: 0 null,
// 1 true, 2 false, 3 int, 4 long, 6 double (aligned to 8), 7 string, 8 bytes, 12 list, 13 map;
// sizes in 1, 3 or 5 bytes. Big integers and typed number arrays are left out.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ExposedByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.allocateDirect(stream.size()).put(stream.buffer(), 0, stream.size())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val value = readValue(message.order(ByteOrder.LITTLE_ENDIAN))
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        fun bytes(n: Int, v: Long) = repeat(n) { stream.write((v ushr (8 * it)).toInt()) }
        // Sizes from 254 to 65535 take the 5-byte form here, but Flutter writes 254 and two bytes
        // for them, and both read back alike.
        fun size(n: Int) = if (n < 254) stream.write(n) else { stream.write(255); bytes(4, n.toLong()) }
        fun blob(b: ByteArray) { size(b.size); stream.write(b, 0, b.size) }
        when (value) {
            null -> stream.write(0)
            true -> stream.write(1)
            false -> stream.write(2)
            is Int, is Short, is Byte -> { stream.write(3); bytes(4, (value as Number).toLong()) }
            is Long -> { stream.write(4); bytes(8, value) }
            is Float, is Double -> {
                stream.write(6)
                while (stream.size() % 8 != 0) stream.write(0)
                bytes(8, java.lang.Double.doubleToLongBits((value as Number).toDouble()))
            }
            is CharSequence -> { stream.write(7); blob(value.toString().toByteArray()) }
            is ByteArray -> { stream.write(8); blob(value) }
            is Collection<*> -> { stream.write(12); size(value.size); value.forEach { writeValue(stream, it) } }
            is Map<*, *> -> {
                stream.write(13); size(value.size)
                value.forEach { (k, v) -> writeValue(stream, k); writeValue(stream, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    protected open fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        fun size() = (buffer.get().toInt() and 0xff).let { if (it == 254) buffer.getShort().toInt() and 0xffff else if (it == 255) buffer.getInt() else it }
        fun blob() = ByteArray(size()).also { buffer.get(it) }
        return when (type.toInt()) {
            0 -> null
            1 -> true
            2 -> false
            3 -> buffer.getInt()
            4 -> buffer.getLong()
            6 -> { buffer.position((buffer.position() + 7) / 8 * 8); buffer.getDouble() }
            7 -> String(blob())
            8 -> blob()
            12 -> List(size()) { readValue(buffer) }
            13 -> HashMap<Any?, Any?>().apply { repeat(size()) { put(readValue(buffer), readValue(buffer)) } }
            else -> throw IllegalArgumentException("Message corrupted")
        }
    }

    internal fun write(stream: ByteArrayOutputStream, value: Any?) = writeValue(stream, value)

    internal fun read(buffer: ByteBuffer): Any? = readValue(buffer)

    /** A ByteArrayOutputStream that lends its buffer without a copy. */
    class ExposedByteArrayOutputStream : ByteArrayOutputStream() {
        fun buffer(): ByteArray = buf
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
