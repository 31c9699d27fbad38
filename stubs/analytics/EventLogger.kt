// Stand-in for Crashlytics' analytics event logger interface.
package analytics

import android.os.Bundle

interface EventLogger {
    fun logEvent(bundle: Bundle?)
}
