// Stand-in for a value supplier (Guava's Supplier).
package supply

fun interface ValueSupplier {
    fun get(): Any?
}
