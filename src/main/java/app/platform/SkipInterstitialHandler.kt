/*
 * Mode 2 sets the premium helper's skip-next-activity-interstitial flag and ignores the message.
 * Every other mode, not only 1, reads a boolean from the list message into vision mode. Both reply
 * null.
 */
package app.platform

import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** 2: PhWrapper.skipNextActivityInterstitial; 1: PhWrapper.setVisionMode [enabled]. */
class SkipInterstitialHandler(val activity: MainActivity, val mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        val ads = PremiumHelper.getInstance().ads
        if (mode == 2) ads.skipNextActivityInterstitial = true
        else ads.visionMode = (message as List<*>)[0] as Boolean
        null
    }
}
