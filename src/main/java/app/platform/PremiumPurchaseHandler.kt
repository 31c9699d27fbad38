package app.platform

import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.google.android.material.textfield.TextInputLayout
import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.d_2
import errors.ErrorReplies

class PremiumPurchaseHandler : BasicMessageChannelApi.MessageHandler, TextInputLayout.e_2 {

    /**
     * 0 picks the list branch; every other value, including the default 2, takes the else branch.
     */
    val selector: Int

    constructor() {
        selector = 2
    }

    constructor(activity: MainActivity, i: Int) {
        selector = i
    }

    override fun onMessage(o: Any?, reply: Reply) {
        when (selector) {
            0 -> {
                // Expects a String then a Long; another shape throws ClassCastException or
                // IndexOutOfBoundsException.
                val list = o as List<Any?>
                val productVariant = list[0] as String
                val entitlementId = list[1] as Long
                // The key is derived from j only when the variant is present in it; otherwise the
                // Long is used unchanged.
                val key =
                    if (d_2.a_2.a().j.contains(productVariant)) {
                        val j = d_2.a_2.a().j
                        x6.a_2.a_3.a(j, productVariant, entitlementId)
                    } else entitlementId
                val result = Result.success(key).exceptionOrNull()
                if (result != null) {
                    reply.reply(ErrorReplies.wrap(result))
                } else {
                    reply.reply(listOf(key))
                }
            }

            else -> {
                // h is set before m_2.a is called.
                d_2.a_2.a().n.h = true
                val result = Result.success(Unit).exceptionOrNull()
                if (result != null) {
                    reply.reply(ErrorReplies.wrap(result))
                } else {
                    reply.reply(listOf(null))
                }
            }
        }
    }
}
