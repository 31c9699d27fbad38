package C5

import android.app.Activity

object ActivityUtils {
    @JvmStatic
    fun requireActivity(activity: Activity?): Activity = checkNotNull(activity) { "No activity" }
}
