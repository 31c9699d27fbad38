/*
 * Finds a string resource by name in this package through getIdentifier. A result of 0 means not
 * found and becomes a NotFoundException naming the resource; otherwise the localized text is
 * returned.
 */
package app.platform

import android.content.res.Resources
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import launcher.LauncherPlugin

/** StringResourcesApi.getString: the app's string resource of that name. */
class StringResultHandler(val activity: MainActivity, mode: Int) : LauncherPlugin {
    override fun handle(url: String?): Any? {
        val id = activity.resources.getIdentifier(url, "string", activity.packageName)
        if (id == 0) throw Resources.NotFoundException("No string resource named '$url'")
        return activity.getString(id)
    }
}
