/*
 * Ignores the message and asks the premium helper to send its email from the held activity. It
 * replies null, or an error reply if that call throws.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.sendEmail: the premium helper's contact-support mail. */
class EmailHandler(val activity: MainActivity, mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        PremiumHelper.getInstance().sendEmail(activity)
        null
    }
}
