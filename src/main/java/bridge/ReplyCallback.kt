/*
 * Turns each Dart reply into a Result, and any list of up to one item counts as success. For
 * example, a null reply gives code channel-error, and ["bad", "oops", null] gives code bad with
 * message oops.
 */
package bridge

import bridge.ChannelError
import channel.BasicMessageChannelApi

/** Dart's reply to a host-to-Dart message: [] success, [code, message, details] error, else no listener. */
class ReplyCallback(val callback: (Result<Unit>) -> Unit, val channelName: String) : BasicMessageChannelApi.ReplyCallback {
    override fun onReply(reply: Any?) {
        callback(
            if (reply !is List<*>) Result.failure(ChannelError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""))
            else if (reply.size > 1) Result.failure(ChannelError(reply[0] as String, reply[1] as String?, reply[2] as String?))
            else Result.success(Unit)
        )
    }
}
