// Stand-in for protobuf's ByteString (h_2): size() and a(i), the byte at i.
package androidx.datastore.preferences.protobuf

open class h_2(private val bytes: ByteArray) {
    fun size(): Int = bytes.size

    fun a(i: Int): Byte = bytes[i]
}
