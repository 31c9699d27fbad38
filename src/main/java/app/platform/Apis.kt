/*
 * Host-side APIs of the native pigeon file. Each keeps a lazily built codec in its companion, made
 * by NativeApiCodecInitializer, which returns a PermissionTypeCodec whatever its mode. Only
 * PlatformViewApi sends anything: a Dart-bound message on a channel named by PREFIX plus the API
 * and method name.
 */
package app.platform

import bridge.ReplyCallback
import app.platform.PermissionTypeCodec
import channel.BasicMessageChannelApi
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Makes the codec of the native pigeon file. */
class NativeApiCodecInitializer(val mode: Int) : () -> MessageCodec<Any?> {
    override fun invoke(): MessageCodec<Any?> = PermissionTypeCodec()
}

private const val PREFIX = "dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.native."

class ActivityLifecycleApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        val codec: MessageCodec<Any?> by lazy(NativeApiCodecInitializer(1))
    }
}

class PlatformViewApi(val binaryMessenger: BinaryMessenger) {
    /** Tells Dart that the banner of platform view [viewId] is in place, [heightDp] high. */
    fun onBannerLoaded(viewId: Long, heightDp: Long, callback: (Result<Unit>) -> Unit) {
        val channelName = PREFIX + "PlatformViewApi.onBannerLoaded"
        // A new channel object is made on each call, and both ids travel as one list. Dart's reply
        // is decoded by ReplyCallback; for example, an empty list becomes success.
        BasicMessageChannelApi(binaryMessenger, channelName, codec, null)
            .send(listOf(viewId, heightDp), ReplyCallback(callback, channelName))
    }

    companion object {
        val codec: MessageCodec<Any?> by lazy(NativeApiCodecInitializer(2))
    }
}

class AndroidLocaleApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        val codec: MessageCodec<Any?> by lazy(NativeApiCodecInitializer(3))
    }
}

class StringResourcesApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        val codec: MessageCodec<Any?> by lazy(NativeApiCodecInitializer(4))
    }
}
