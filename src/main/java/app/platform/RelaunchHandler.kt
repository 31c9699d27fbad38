/*
 * Answers channel messages by opening premium screens on the given activity. Selector 0 starts
 * RelaunchActivity, passing the message's first item as the source extra. Any other value shows
 * the consent dialog. Each reply is a list holding one null.
 */
package app.platform

import android.content.Intent
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premium.relaunch.RelaunchActivity
import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

class RelaunchHandler(val activity: MainActivity, val selector: Int) : BasicMessageChannelApi.MessageHandler {
    override fun onMessage(o: Any?, reply: Reply) {
        when (selector) {
            0 -> {
                // The message must be a list whose first item is a String. Otherwise the casts
                // throw before any activity starts and no reply is sent.
                val source = (o as List<Any?>)[0] as String
                PremiumHelper.getInstance()
                val intent = Intent(activity, RelaunchActivity::class.java)
                intent.putExtra("source", source)
                // The reply is sent as soon as startActivity returns, not when the started screen
                // finishes.
                activity.startActivity(intent)
                val exception = Result.success(Unit).exceptionOrNull()
                if (exception != null) {
                    reply.reply(ErrorReplies.wrap(exception))
                } else {
                    reply.reply(listOf(null))
                }
            }

            else -> {
                PremiumHelper.getInstance().consentManager
                // The activity is passed straight to the consent dialog.
                com.zipoapps.premiumhelper.ui.settings.ConsentDialog.show(activity)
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
