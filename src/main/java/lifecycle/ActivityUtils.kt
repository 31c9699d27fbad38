/*
 * Gives each activity one main-dispatcher coroutine scope, cached in a weak map and torn down by a
 * lifecycle callback registered for that activity alone. requireActivity turns a null activity
 * into an IllegalStateException.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.WeakHashMap

object ActivityUtils {
    @JvmStatic
    fun requireActivity(activity: Activity?): Activity = checkNotNull(activity) { "No activity" }

    /**
     * Weak keys let an activity that never reports destruction still be collected; the map is not
     * synchronized, so calls belong on the main thread.
     */
    private val scopes = WeakHashMap<Activity, CoroutineScope>()

    /** A main-thread scope of the activity, cancelled when it is destroyed (androidx's lifecycleScope). */
    @JvmStatic
    fun lifecycleScope(activity: Activity): CoroutineScope = scopes.getOrPut(activity) {
        // SupervisorJob keeps one failed child from cancelling the others, and the immediate
        // dispatcher runs at once when already on the main thread.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed !== activity) return
                scope.cancel()
                scopes.remove(activity)
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
            override fun onActivityCreated(a: Activity, state: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
        })
        scope
    }
}
