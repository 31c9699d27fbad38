// Stand-in for androidx.activity's EdgeToEdge and SystemBarStyle: the window draws behind the
// system bars, each painted with its style's light (a) or dark (b) scrim as the mode is.
package c

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources

object EdgeToEdgeSupport {
    fun enable(activity: Activity, statusBarStyle: BarStyle, navigationBarStyle: BarStyle) {
        activity.window.setDecorFitsSystemWindows(false)
        activity.window.statusBarColor = statusBarStyle.scrim(activity.resources)
        activity.window.navigationBarColor = navigationBarStyle.scrim(activity.resources)
    }
}

class BarStyle(val a: Int, val b: Int, val c: Int, val d: DarkModeCheck) {
    fun scrim(resources: Resources) = if (d.isDark(resources)) b else a
}

class DarkModeCheck {
    fun isDark(resources: Resources) = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    companion object {
        val INSTANCE = DarkModeCheck()
    }
}
