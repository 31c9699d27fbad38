/*
 * Each override treats the single constructor value, target, as the object its interface needs and
 * forwards the callback arguments to it or to a helper. Which override runs depends on the
 * interface the instance was registered under. Target must already have the matching type, or the
 * cast throws ClassCastException before any work is done. onSuccess continues its chain by
 * registering a fresh instance of this class with the same messaging object as target.
 */
package app.dispatch

import android.widget.TextView

import com.applovin.impl.g4_2
import com.applovin.impl.v4_2
import com.google.android.gms.cloudmessaging.CloudMessage
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.RemoteConfigRegistrar

import bridge.ChannelError
import channel.BasicMessageChannelApi
import channel.Reply
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import components.QualifiedKey
import events.AppSharedEvent
import holder.ValueHolder
import launcher.LauncherApi
import launcher.LauncherPlugin
import mapping.Mapper
import proxy.TrailProxy
import trail.InactiveTrailSource
import trail.TrailHandler
import trail.TrailSource

import java.util.ArrayList

/**
 * target is the only state and is never reassigned, so an instance is bound for life to one object
 * and one of the interface roles below.
 */
class ChannelMessageHandler(
    val target: Any?
) : OnSuccessListener<Any?>, ComponentFactory<Any>, TrailSource, g4_2.b_2, Mapper,
    ValueHolder, BasicMessageChannelApi.ReplyCallback, BasicMessageChannelApi.MessageHandler {
    /**
     * owner is dropped and channelName becomes target, which is the form onReply expects when it
     * reads target as the channel name.
     */
    constructor(owner: AppSharedEvent?, channelName: String?) : this(channelName)

    override fun get(): Any? {
        // Returns the text view's current layout, which Android leaves null until the view has
        // been laid out.
        return (target as TextView).layout
    }

    override fun create(source: ComponentContainer): Any? {
        return RemoteConfigRegistrar.a(target as QualifiedKey, source)
    }

    override fun apply(response: Any?): Any? {
        return com.applovin.impl.sdk.ad.b_2.F(target as com.applovin.impl.sdk.ad.b_2, response as v4_2)
    }

    override fun onMessage(message: Any?, result: Reply) {
        val provider = target as LauncherApi.Host
        var response = ArrayList<Any?>()

        // The message must be a list whose first element is the URL string or null; any other
        // shape throws here, before the try block, so no error reply is sent.
        val pigeon_mapList = message as ArrayList<*>
        val arg_urlString = pigeon_mapList[0] as String?

        try {
            // On success the reply is a one-element list holding the plugin's result at index 0.
            response.add(0, (provider as LauncherPlugin).handle(arg_urlString))
        } catch (exception: Throwable) {
            // Any throwable from handle is turned into the error-list form by wrapError, and that
            // list replaces the partly built response.
            response = LauncherApi.wrapError(exception)
        }
        result.reply(response)
    }

    override fun a(flag: Boolean, value: Any?, extra: Any?) {
        g4_2.b(target as Runnable, flag, value, extra)
    }

    override fun register(handler: TrailHandler) {
        val proxy = target as TrailProxy
        // Holding the proxy's lock makes the check of source and the registration one step for
        // every caller that locks the same proxy.
        synchronized(proxy) {
            // While the source is still inactive, the handler is also remembered in
            // pendingHandlers so it can be passed on later; in both cases it is registered with
            // the current source.
            if (proxy.source is InactiveTrailSource) {
                proxy.pendingHandlers.add(handler)
            }
            proxy.source.register(handler)
        }
    }

    override fun onSuccess(result: Any?) {
        val firebaseMessaging = target as FirebaseMessaging
        val cloudMessage = result as CloudMessage?
        val unused = FirebaseMessaging.l
        // A null message ends here, with nothing logged and nothing fetched.
        if (cloudMessage != null) {
            NotificationEvents.logReceived(cloudMessage.intent)
            // The proxied notification data goes to a new instance targeting the same messaging
            // object, and its listener runs on the executor held in g.
            firebaseMessaging.d.c.getProxiedNotificationData()
                .addOnSuccessListener(firebaseMessaging.g, ChannelMessageHandler(firebaseMessaging))
        }
    }

    override fun onReply(reply: Any?) {
        val channelName = target as String?
        if (reply is List<*>) {
            // A list reply is read as code, message and details at indices 0, 1 and 2; for example
            // ["bad-arg", "oops", null] yields a ChannelError with null details.
            if (reply.size > 1) {
                val code = reply[0] as String
                val message = reply[1] as String
                val details = reply[2] as String?
                Result.failure<Unit>(ChannelError(code, message, details))
            }
        } else {
            // Any reply that is not a list, including null, means the channel could not be
            // reached; a null target prints as null in the message.
            val errorMessage =
                "Unable to establish connection on channel: '" + channelName + "'."
            Result.failure<Unit>(ChannelError("channel-error", errorMessage, ""))
        }
    }
}
