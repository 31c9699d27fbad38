package app.tree

import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.d_2
import errors.ErrorReplies

/** PhWrapper.ignoreNextAppStart: no app-open ad on the next return to the app. */
class IgnoreNextStartHandler : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        d_2.a().ignoreNextAppStart = true
        null
    }
}
