/*
 * Builds pigeon reply lists for the host handlers: answer runs a block and replies with its value,
 * or with wrap's error list for any Throwable the block throws.
 */
package errors

import android.util.Log
import bridge.ChannelError
import channel.Reply

object ErrorReplies {
    /** Pigeon's error reply: [code, message, details] of a ChannelError, else [class, text, cause and stack]. */
    @JvmStatic
    fun wrap(exception: Throwable): List<Any?> =
        if (exception is ChannelError) listOf(exception.code, exception.message, exception.details)
        else listOf(exception.javaClass.simpleName, exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))

    /** Replies once: [value of block], or the wrapped error if it throws (a message of the wrong shape too). */
    inline fun answer(result: Reply, block: () -> Any?) {
        val wrapped = try {
            listOf(block())
        } catch (exception: Throwable) {
            wrap(exception)
        }
        // The reply comes after the try, so a throw from reply itself is not caught and no second
        // reply is sent.
        result.reply(wrapped)
    }
}
