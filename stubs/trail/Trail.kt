// Stand-in for Crashlytics' breadcrumb sources: a source takes handlers; an inactive one drops them.
package trail

interface TrailHandler

fun interface TrailSource {
    fun register(handler: TrailHandler)
}

class InactiveTrailSource : TrailSource {
    override fun register(handler: TrailHandler) = Unit
}
