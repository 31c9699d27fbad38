// Stand-in for a value provider (javax.inject's Provider).
package provision

fun interface ValueProvider {
    fun get(): Any?
}
