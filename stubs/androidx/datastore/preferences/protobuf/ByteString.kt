// Stand-in for protobuf's ByteString as datastore ships it: size() and byteAt(i).
package androidx.datastore.preferences.protobuf

open class ByteString(private val bytes: ByteArray) {
    fun size(): Int = bytes.size

    fun byteAt(i: Int): Byte = bytes[i]
}
