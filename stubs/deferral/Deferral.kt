// Stand-in for Firebase's deferred components: a provider of the component and the handler told
// when it becomes available.
package deferral

fun interface ComponentProvider {
    fun get(): Any?
}

interface DeferredComponent {
    fun interface Handler {
        fun onAvailable(provider: ComponentProvider)
    }
}
