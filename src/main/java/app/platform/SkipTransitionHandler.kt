/*
 * Ignores the message, sets the premium helper's flag to skip the next transition interstitial and
 * replies null, or an error reply if that throws.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.skipNextTransitionInterstitial. */
class SkipTransitionHandler : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        PremiumHelper.getInstance().ads.skipNextTransitionInterstitial = true
        null
    }
}
