package app.platform

import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

class PremiumDialogHandler(val activity: MainActivity, val selector: Int) : BasicMessageChannelApi.MessageHandler {

    override fun onMessage(o: Any?, reply: Reply) {
        // 0 shows the terms and conditions; any other selector the rate dialog through the fragment manager.
        when (selector) {
            0 -> {
                PremiumHelper.getInstance().showTermsAndConditions(activity)
                val exception = Result.success(Unit).exceptionOrNull()
                // A non-null exception is sent wrapped by ErrorReplies.wrap; otherwise the reply is
                // null.
                if (exception != null) {
                    reply.reply(ErrorReplies.wrap(exception))
                } else {
                    reply.reply(listOf(null))
                }
            }

            else -> {
                PremiumHelper.getInstance().showRateDialog(activity.supportFragmentManager)
                val exception = Result.success(Unit).exceptionOrNull()
                if (exception != null) {
                    reply.reply(ErrorReplies.wrap(exception))
                } else {
                    reply.reply(listOf(null))
                }
            }
        }
    }
}
