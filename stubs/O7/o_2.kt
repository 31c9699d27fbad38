// Stand-in for Kotlin's collection helper addAll(iterable) in its machine name.
package O7

object o_2 {
    fun <T> N(elements: Iterable<T>, target: MutableCollection<in T>): Boolean = target.addAll(elements)
}
