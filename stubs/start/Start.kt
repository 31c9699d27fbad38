// The start: MainActivity under Robolectric (the Android host), driven by lines that play the Dart
// side (no Dart exists here), from standard input or the file named as the argument:
//   call <channel> <method> [json args]  (or: <channel> <method> [json args])  a method-channel call
//   pigeon <channel> <json list>         (or: <channel> <json list>)  a message with the standard codec
//   listen <channel> [json args], cancel <channel>  an event channel's listen / cancel
//   handle <channel> [json reply]        Dart listens on <channel>: prints each message, replies the json
//   pause | resume | stop                the activity's lifecycle
//   wait <ms>                            lets <ms> pass, running the main looper meanwhile
// Lines starting with # are skipped. Every reply, event and message is printed as one line.
package start

import android.os.Looper
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import elm327.Elm327Adapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // A property, since Robolectric loads the driver's classes again in its own class loader.
        args.firstOrNull()?.let { System.setProperty("start.input", it) }
        val result = JUnitCore().run(Request.method(Driver::class.java, "run"))
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class Driver {
    private val methods = StandardMethodCodec.INSTANCE
    private val codec = StandardMessageCodec.INSTANCE
    private lateinit var messenger: BinaryMessenger
    // Dart's own handlers and listens, made again on the messenger of a new engine (activity recreated).
    private val dartHandlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val listens = HashMap<String, Any?>()

    @Test
    fun run() {
        // The ELM327 device stand-in answers Robolectric's Bluetooth sockets.
        Elm327Adapter.attachToBluetooth()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        messenger = controller.get().flutterEngine.dartExecutor.binaryMessenger
        out("started")
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            (System.getProperty("start.input")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()).forEachLine { lines.put(it.trim()) }
            lines.put(EOF)
        }
        val looper = shadowOf(Looper.getMainLooper())
        fun tick(ms: Long) {
            if (ms > 0) Thread.sleep(ms)
            looper.idleFor(Duration.ofMillis(ms))
            val current = controller.get().flutterEngine.dartExecutor.binaryMessenger
            if (current === messenger) return
            messenger = current
            out("recreated")
            dartHandlers.forEach { (channel, handler) -> messenger.setMessageHandler(channel, handler) }
            listens.forEach { (channel, args) -> methodCall(channel, "listen", args) }
        }
        var state = "resumed"
        while (true) {
            val line = lines.poll() ?: run { tick(STEP); null } ?: continue
            if (line === EOF) break
            if (line.isEmpty() || line.startsWith("#")) continue
            val (word, rest) = split(line)
            try {
                when (word) {
                    "pause" -> if (state == "resumed") controller.pause().also { state = "paused" }
                    "stop" -> {
                        if (state == "resumed") controller.pause()
                        if (state != "stopped") controller.stop()
                        state = "stopped"
                    }
                    "resume" -> {
                        if (state == "stopped") controller.restart()
                        if (state != "resumed") controller.resume()
                        state = "resumed"
                    }
                    "wait" -> {
                        val end = System.currentTimeMillis() + rest.toLong()
                        while (System.currentTimeMillis() < end) tick(STEP)
                    }
                    "call" -> call(rest)
                    "pigeon" -> pigeon(rest)
                    "listen" -> split(rest).let { (channel, args) ->
                        setDart(channel) { message, reply ->
                            out("event $channel ${message?.let { envelope(it) } ?: "end of stream"}")
                            reply.reply(null)
                        }
                        listens[channel] = parse(args)
                        methodCall(channel, "listen", listens[channel])
                    }
                    "cancel" -> methodCall(rest, "cancel", null).also { setDart(rest, null); listens.remove(rest) }
                    "handle" -> split(rest).let { (channel, json) ->
                        val answer = codec.encodeMessage(parse(json))
                        setDart(channel) { message, reply ->
                            out("message $channel ${json(decode(message))}")
                            reply.reply(answer?.duplicate())
                        }
                    }
                    else -> if (split(rest).first.startsWith("[")) pigeon(line) else call(line)
                }
                if (word in listOf("pause", "stop", "resume")) out("state $state")
            } catch (e: Exception) {
                out("failed $line: $e")
            }
            tick(0)
        }
    }

    private fun call(text: String) {
        val (channel, rest) = split(text)
        val (method, args) = split(rest)
        methodCall(channel, method, parse(args))
    }

    private fun methodCall(channel: String, method: String, args: Any?) =
        messenger.send(channel, methods.encodeMethodCall(MethodCall(method, args))) { out("reply $channel $method ${envelope(it)}") }

    private fun pigeon(text: String) {
        val (channel, json) = split(text)
        // Pigeon's Dart codec writes every int as 64 bits; a plain method call keeps 32 bits where they fit.
        messenger.send(channel, codec.encodeMessage(parse(json, true))) { out("reply $channel ${json(decode(it))}") }
    }

    private fun setDart(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
        messenger.setMessageHandler(channel, handler)
    }

    private fun envelope(reply: ByteBuffer?): String = if (reply == null) "notImplemented" else try {
        json(methods.decodeEnvelope(reply))
    } catch (e: FlutterException) {
        "error " + json(listOf(e.code, e.message, e.details))
    }

    // A pigeon's own types (tags 128 and up) are shown as their bytes.
    private fun decode(message: ByteBuffer?): Any? = try {
        codec.decodeMessage(message?.duplicate())
    } catch (e: IllegalArgumentException) {
        ByteArray(message!!.remaining()).also { message.get(it) }
    }

    private fun parse(json: String, wide: Boolean = false): Any? =
        if (json.isEmpty()) null else plain(JSONTokener(json).nextValue(), wide)

    private fun plain(v: Any?, wide: Boolean): Any? = when (v) {
        JSONObject.NULL -> null
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it), wide) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it), wide) }
        is Int -> if (wide) v.toLong() else v
        else -> v
    }

    private fun json(v: Any?): String = JSONArray(listOf(v)).toString().let { it.substring(1, it.length - 1) }

    private fun split(s: String): Pair<String, String> =
        s.indexOfFirst { it.isWhitespace() }.let { if (it < 0) s to "" else s.substring(0, it) to s.substring(it).trim() }

    private fun out(line: String) = synchronized(System.out) { println(line) }

    companion object {
        private const val STEP = 20L
        private val EOF = String(charArrayOf('\u0000'))
    }
}
