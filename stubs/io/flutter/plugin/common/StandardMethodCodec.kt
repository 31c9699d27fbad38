// Stand-in for Flutter's StandardMethodCodec: a call is the method name then the arguments; a
// success envelope is byte 0 then the result; an error envelope byte 1 then code, message, details.
package io.flutter.plugin.common

import java.nio.ByteBuffer
import java.nio.ByteOrder

class StandardMethodCodec(val messageCodec: StandardMessageCodec) {
    fun encodeMethodCall(call: MethodCall): ByteBuffer = encode(null, call.method, call.arguments)

    fun decodeMethodCall(message: ByteBuffer): MethodCall {
        val values = readAll(message)
        val method = values.getOrNull(0)
        require(method is String && values.size == 2) { "Method call corrupted" }
        return MethodCall(method, values[1])
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(0, result)

    /**
     * Details are written as given, even a Throwable; Flutter's codec writes a Throwable's
     * stack-trace string in its place.
     */
    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer = encode(1, code, message, details)

    /** The result of a success envelope; throws [FlutterException] for an error envelope. */
    fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val flag = envelope.order(ByteOrder.LITTLE_ENDIAN).get().toInt()
        val v = readAll(envelope)
        if (flag == 0 && v.size == 1) return v[0]
        // A message that is neither null nor a String fails the cast with ClassCastException here;
        // Flutter reports that envelope as corrupted.
        if (flag == 1 && v.size == 3 && v[0] is String) throw FlutterException(v[0] as String, v[1] as String?, v[2])
        throw IllegalArgumentException("Envelope corrupted")
    }

    private fun readAll(buffer: ByteBuffer): List<Any?> {
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        return ArrayList<Any?>().apply { while (buffer.hasRemaining()) add(messageCodec.read(buffer)) }
    }

    private fun encode(flag: Int?, vararg values: Any?): ByteBuffer {
        val stream = StandardMessageCodec.ExposedByteArrayOutputStream()
        flag?.let { stream.write(it) }
        values.forEach { messageCodec.write(stream, it) }
        return ByteBuffer.allocateDirect(stream.size()).put(stream.buffer(), 0, stream.size())
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMethodCodec(StandardMessageCodec.INSTANCE)
    }
}
