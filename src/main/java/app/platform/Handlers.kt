/*
 * Two premium-helper handlers that reply through ErrorReplies: one shows an interstitial on the
 * held activity and replies null, the other replies with a remote-config boolean.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** PhWrapper.showInterstitialAd. */
class InterstitialHandler(val activity: MainActivity, mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        PremiumHelper.getInstance().showInterstitialAd(activity)
        null
    }
}

/** PhWrapper.getRemoteConfigBoolean [key, default]. */
class RemoteConfigBooleanHandler(val activity: MainActivity, mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        // The message must be a list of a string key followed by a boolean default; any other
        // shape throws and becomes an error reply.
        val args = message as List<*>
        PremiumHelper.getInstance().remoteConfig.getBoolean(args[0] as String, args[1] as Boolean)
    }
}
