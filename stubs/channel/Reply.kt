// Stand-in for Flutter's BasicMessageChannel.Reply: answers one message.
package channel

fun interface Reply {
    fun reply(value: Any?)
}
