/*
 * Opens the system's application-details settings screen, using a package URI built from this
 * activity's package name, then replies null. A failed start becomes an error reply instead.
 */
package app.platform

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import errors.ErrorReplies

/** PhWrapper.goToSettings: the system settings page of this app (its permissions). */
class SettingsListener(val activity: MainActivity) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        null
    }
}
