/*
 * Every mode other than 5 takes the privacy-policy branch, not just 6. The casts run inside
 * ErrorReplies.answer, so a wrong target or message shape comes back as an error reply, and
 * success replies null.
 */
package app.platform

import android.app.Activity
import channel.BasicMessageChannelApi
import channel.Reply
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.FlutterApp
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

/** 6: PhWrapper.showPrivacyPolicy (target the activity); 5: AndroidLocaleApi.updateLocale [languageTag] (target FlutterApp). */
class ActionHandler(val target: Any, val mode: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(message: Any?, result: Reply) = ErrorReplies.answer(result) {
        if (mode == 5) (target as FlutterApp).updateLocale((message as List<*>)[0] as String)
        else PremiumHelper.getInstance().showPrivacyPolicy(target as Activity)
        null
    }
}
