package app.platform

import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.d_2
import errors.ErrorReplies

class PremiumDialogHandler(val activity: MainActivity, val selector: Int) : BasicMessageChannelApi.MessageHandler {

    override fun onMessage(o: Any?, reply: Reply) {
        // 0 calls l with the activity; any other selector goes through the fragment manager.
        when (selector) {
            0 -> {
                d_2.a_2.a().l(activity)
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
                d_2.k(d_2.a_2.a(), supportFragmentManager, 14)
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
