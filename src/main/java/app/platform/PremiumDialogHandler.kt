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
                val result = Unit
                val exception = Result.success(result).exceptionOrNull()
                // A non-null exception is sent wrapped by ErrorReplies.wrap; otherwise the reply is
                // null.
                if (exception != null) {
                    reply.reply(ErrorReplies.wrap(exception))
                } else {
                    reply.reply(listOf(null))
                }
            }

            else -> {
                val supportFragmentManager = activity.supportFragmentManager
                PremiumHelper.getInstance().showRateDialog(supportFragmentManager)
                val result = Unit
                val exception = Result.success(result).exceptionOrNull()
                if (exception != null) {
                    reply.reply(ErrorReplies.wrap(exception))
                } else {
                    reply.reply(listOf(null))
                }
            }
        }
    }
}
