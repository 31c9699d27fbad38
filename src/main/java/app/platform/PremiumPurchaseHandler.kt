/*
 * Answers channel messages in one of two ways chosen by selector. Selector 0 reads a long from the
 * PremiumHelper remote config. Any other value makes the next fragment interstitial ad be skipped.
 * Each reply is a one-element list holding the result, or null when there is no result.
 */
package app.platform

import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.google.android.material.textfield.TextInputLayout
import channel.BasicMessageChannelApi
import channel.Reply
import com.zipoapps.premiumhelper.PremiumHelper
import errors.ErrorReplies

class PremiumPurchaseHandler : BasicMessageChannelApi.MessageHandler, TextInputLayout.e_2 {

    /**
     * Fixed at construction. The no-argument constructor sets 2, which takes the ad-skipping
     * branch.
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
                // The message must be a list whose first item is the key String and whose second
                // is the default Long. Any other shape fails these casts with an exception before
                // a reply is sent.
                val list = o as List<Any?>
                val key = list[0] as String
                val default = list[1] as Long
                // The value is read from the remote config only when the key is present in it; otherwise the
                // default is used unchanged.
                val value =
                    if (PremiumHelper.getInstance().remoteConfig.contains(key)) {
                        PremiumHelper.getInstance().remoteConfig.getLong(key, default)
                    } else default
                val result = Result.success(value).exceptionOrNull()
                if (result != null) {
                    reply.reply(ErrorReplies.wrap(result))
                } else {
                    // For example, an absent key with default 5 replies [5].
                    reply.reply(listOf(value))
                }
            }

            else -> {
                // Only a flag on PremiumHelper's ads object is set, so the reply carries null.
                PremiumHelper.getInstance().ads.skipNextFragmentInterstitial = true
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
