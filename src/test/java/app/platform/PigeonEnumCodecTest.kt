/*
 * Round-trips every ThemeMode and PermissionType through its Pigeon codec. Enums must be written
 * under type tag 129 and decode back to themselves. An unknown raw value or a null payload under
 * that tag must decode to null. Any other value must pass to the StandardMessageCodec, here under
 * its list tag 12.
 */
package app.platform

import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.nio.ByteBuffer

class PigeonEnumCodecTest {
    /**
     * flip readies the written buffer for reading, and its first byte is the type tag, read
     * unsigned.
     */
    private fun roundTrip(codec: StandardMessageCodec, value: Any?): Pair<Int, Any?> {
        val buffer = codec.encodeMessage(value)!!.flip()
        return (buffer.get(0).toInt() and 0xff) to codec.decodeMessage(buffer)
    }

    @Test
    fun enumsUseTag129AndOtherValuesPassToTheStandardCodec() {
        for ((codec, values) in listOf(ThemeModeCodec() to ThemeMode.values(), PermissionTypeCodec() to PermissionType.values())) {
            for (value in values) assertEquals(129 to value, roundTrip(codec, value))
            // Tag 129 with a raw value no enum has (int 7), and with a null payload.
            assertNull(codec.decodeMessage(ByteBuffer.wrap(byteArrayOf(-127, 3, 7, 0, 0, 0))))
            assertNull(codec.decodeMessage(ByteBuffer.wrap(byteArrayOf(-127, 0))))
            val other = listOf("x", 5, 6L, 1.5, mapOf("k" to listOf(true, null)))
            assertEquals(12 to other, roundTrip(codec, other))
        }
    }
}
