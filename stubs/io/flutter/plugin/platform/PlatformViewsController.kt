// Stand-in for Flutter's PlatformViewsController: keeps the view factories and serves the
// "flutter/platform_views" channel on which Dart creates views ("create" {id, viewType, params?:
// bytes in the factory's codec}) and disposes them ("dispose" {id}).
package io.flutter.plugin.platform

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer

class PlatformViewsController {
    private val factories = HashMap<String, PlatformViewFactory>()
    private val views = HashMap<Int, PlatformView>()
    private var channel: MethodChannel? = null

    val registry = object : PlatformViewRegistry {
        override fun registerViewFactory(viewType: String, factory: PlatformViewFactory) = factories.putIfAbsent(viewType, factory) == null
    }

    fun attach(context: Context, messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "flutter/platform_views").apply {
            setMethodCallHandler { call, result ->
                val id = call.argument<Number>("id")!!.toInt()
                // Only create and dispose are served; Flutter's channel also takes resize, offset,
                // touch and focus calls, which get notImplemented here.
                when (call.method) {
                    "dispose" -> views.remove(id)?.dispose()
                    "create" -> {
                        check(id !in views) { "View id $id in use" }
                        val factory = factories.getValue(call.argument<String>("viewType")!!)
                        val args = call.argument<ByteArray>("params")?.let { factory.createArgsCodec?.decodeMessage(ByteBuffer.wrap(it)) }
                        views[id] = factory.create(context, id, args)
                    }
                    else -> return@setMethodCallHandler result.notImplemented()
                }
                result.success(null)
            }
        }
    }

    fun detach() {
        channel?.setMethodCallHandler(null)
        views.values.forEach { it.dispose() }
        views.clear()
    }
}
