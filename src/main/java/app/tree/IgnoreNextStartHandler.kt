/*
 * Sets the premium helper's ignore-next-app-start flag whatever the message holds, then replies
 * null; a throw from the helper becomes an error reply.
 */
package app.tree

import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.ignoreNextAppStart: no app-open ad on the next return to the app. */
class IgnoreNextStartHandler : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        PremiumHelper.getInstance().ignoreNextAppStart = true
        null
    }
}
