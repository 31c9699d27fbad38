/*
 * Ignores the message and mode, asks the premium helper to show a rewarded ad on the held activity
 * and replies null, or the wrapped error if that throws.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.showRewardedAd. */
class RewardedAdListener(val activity: MainActivity, mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        PremiumHelper.getInstance().showRewardedAd(activity)
        null
    }
}
