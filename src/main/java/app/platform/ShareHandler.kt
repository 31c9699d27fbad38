/*
 * Asks the premium helper to share the app from the held activity, then sets the activity's
 * wasStopped flag before replying null. If sharing throws, the flag stays unset and an error reply
 * goes back.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.shareMyApp: opens the share sheet; the stop it causes arms onAppShared for the next resume. */
class ShareHandler(val activity: MainActivity, mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        PremiumHelper.getInstance().shareMyApp(activity)
        activity.wasStopped = true
        null
    }
}
