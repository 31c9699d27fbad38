// Stand-in for a lazily read value holder.
package holder

fun interface ValueHolder {
    fun get(): Any?
}
