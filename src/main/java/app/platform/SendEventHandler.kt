/*
 * Forwards an analytics event to the premium helper, taking a name and an optional parameter map
 * from a list message, then replies null. A missing or mistyped name throws and becomes an error
 * reply.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.sendEvent [name, params]. */
class SendEventHandler(val activity: MainActivity) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        val args = message as List<*>
        PremiumHelper.getInstance().analytics.sendEvent(args[0] as String, args[1] as Map<*, *>?)
        null
    }
}
