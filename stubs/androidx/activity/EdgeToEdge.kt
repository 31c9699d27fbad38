// Stand-in for androidx.activity's EdgeToEdge and SystemBarStyle: the window draws behind the
// system bars, each painted with its style's light or dark scrim as the mode is. DarkModeCheck is the
// dark-mode test that SystemBarStyle.auto hands its style.
package androidx.activity

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources

object EdgeToEdge {
    fun enable(activity: Activity, statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle) {
        // This stub only sets the scrim colors; androidx's EdgeToEdge also switches the bar icons
        // between light and dark appearance to match.
        activity.window.setDecorFitsSystemWindows(false)
        activity.window.statusBarColor = statusBarStyle.scrim(activity.resources)
        activity.window.navigationBarColor = navigationBarStyle.scrim(activity.resources)
    }
}

class SystemBarStyle(val lightScrim: Int, val darkScrim: Int, val nightMode: Int, val detectDarkMode: DarkModeCheck) {
    fun scrim(resources: Resources) = if (detectDarkMode.isDark(resources)) darkScrim else lightScrim
}

class DarkModeCheck {
    fun isDark(resources: Resources) = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    companion object {
        val INSTANCE = DarkModeCheck()
    }
}
