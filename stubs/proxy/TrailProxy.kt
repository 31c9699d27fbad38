// Stand-in for Crashlytics' breadcrumb source proxy: handlers registered while the real source is
// inactive wait in pendingHandlers.
package proxy

import trail.TrailHandler
import trail.TrailSource

class TrailProxy(@Volatile var source: TrailSource) {
    val pendingHandlers = ArrayList<TrailHandler>()
}
