package y0

import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.d_2
import errors.ErrorReplies

/** PhWrapper.skipNextTransitionInterstitial. */
class SkipTransitionHandler : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        d_2.a().n.skipNextTransitionInterstitial = true
        null
    }
}
