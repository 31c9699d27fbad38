/*
 * Drives ObdPlugin end to end through a Flutter DartMessenger under Robolectric. Test calls are
 * encoded as method calls on the com.xappify.plugin/obd2 channel. The plugin's five event channels
 * (state, data, ecu, num-codes and nrc) are each sent a listen call and recorded into per-name
 * lists. Connections go to a local Elm327Adapter over TCP or through its Bluetooth attachment.
 * Tests then poll those lists with until, which idles the main looper between checks. Each test
 * ends by setting mode 0, disconnecting and closing the server, because CommService.protocol is
 * read statically and would otherwise carry state into the next test.
 */
package app.obd.plugin

import android.os.Looper
import com.fr3ts0n.ecu.prot.obd.ElmProt
import com.fr3ts0n.ecu.prot.obd.ElmProt.STAT
import com.fr3ts0n.ecu.prot.obd.ObdProt
import elm327.Elm327Adapter
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.beans.PropertyChangeEvent
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ObdPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = DartMessenger()
    private val codec = StandardMethodCodec.INSTANCE
    private val plugin = ObdPlugin()
    /**
     * Event lists keyed by channel suffix. Each list is synchronized, and events() copies it under
     * that lock before reading.
     */
    private val events = HashMap<String, MutableList<Any?>>()
    /**
     * Set by connect and closed in detach. It stays null when a test never connects over TCP.
     */
    private var server: ServerSocket? = null

    @Before
    fun attach() {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
        // Registers a recorder on each event channel, then sends it a "listen" method call so the
        // plugin starts emitting there.
        for (name in listOf("state", "data", "ecu", "num-codes", "nrc")) {
            val list = Collections.synchronizedList(ArrayList<Any?>()).also { events[name] = it }
            messenger.setMessageHandler("com.xappify.plugin/obd2-$name") { m, r -> list.add(codec.decodeEnvelope(m!!)); r.reply(null) }
            messenger.send("com.xappify.plugin/obd2-$name", codec.encodeMethodCall(MethodCall("listen", null)))
        }
    }

    @After
    fun detach() {
        // Mode 0 stops the demo and disconnect ends any link. The final idle drains the events
        // these produce.
        call("setMode", mapOf("mode" to 0))
        call("disconnect")
        server?.close()
        until { true }
    }

    private fun call(method: String, args: Map<String, Any?>? = null): Any? {
        var reply: ByteBuffer? = null
        // An unimplemented method answers with a null reply buffer, which is mapped to the string
        // "notImplemented". decodeEnvelope throws FlutterException for an error envelope.
        messenger.send("com.xappify.plugin/obd2", codec.encodeMethodCall(MethodCall(method, args))) { reply = it }
        return codec.decodeEnvelope(reply ?: return "notImplemented")
    }

    /**
     * Polls for up to 10 seconds, idling the main looper before each check so posted events are
     * delivered. It returns the first non-null value and on timeout fails with the events seen so
     * far. until { true } is used just to drain the looper once.
     */
    private fun <T : Any> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out; events: $events" }
            Thread.sleep(10)
        }
    }

    private fun events(name: String) = synchronized(events[name]!!) { events[name]!!.toList() }
    private fun states() = events("state").map { (it as Map<*, *>)["state"] }

    /** The first data item from event [from] on with [id] in [service] and a value. */
    private fun data(service: Int, id: String, from: Int = 0): Map<*, *> = until {
        events("data").drop(from).map { it as Map<*, *> }.filter { it["service"] == service }.map { it["data"] }
            .filterIsInstance<Map<*, *>>().firstOrNull { it["id"] == id && it["value"] != "null" }
    }

    /**
     * Service 11 carries terminal output as plain strings.
     */
    private fun terminal(from: Int, match: (String) -> Boolean) = until {
        events("data").drop(from).map { it as Map<*, *> }.firstOrNull { it["service"] == 11 && match(it["data"] as String) }
    }

    /**
     * Waits 400 ms to settle, then counts the events on name during a further 400 ms. A result of
     * 0 means the stream has stopped.
     */
    private fun quiet(name: String): Int {
        until { true }
        Thread.sleep(400)
        val n = until { events(name).size }
        Thread.sleep(400)
        return until { events(name).size } - n
    }

    private fun listen(service: Int, pid: String) = call("registerServiceListener", mapOf("service" to service, "pid" to pid))
    private fun unlisten(service: Int, pid: String) = call("unregisterServiceListener", mapOf("service" to service, "pid" to pid))

    private fun connect() {
        // Port 0 picks a free port, and its localPort is what connectWifi is given.
        server = Elm327Adapter.listen(0)
        call("connectWifi", mapOf("host" to "127.0.0.1", "port" to server!!.localPort))
        // Waits for an ECU list and for the protocol to reach service 1 before any test relies on
        // the link.
        until { events("ecu").firstOrNull() }
        until { CommService.protocol.getService().takeIf { it == 1 } }
    }

    @Test
    fun demoRunsUntilModeZero() {
        listen(1, "0C")
        call("setMode", mapOf("mode" to 1))
        // In demo mode the first state reported is 2, with no connecting state before it.
        assertEquals(2, until { states().firstOrNull() })
        // Passing the current size waits for a 0C value produced after this point.
        data(1, "0C", events("data").size)
        call("setMode", mapOf("mode" to 0))
        until { states().takeIf { 0 in it } }
        assertEquals(0, CommService.protocol.getService())
        // No data arrives once mode 0 has stopped the demo.
        assertEquals(0, quiet("data"))
        call("setMode", mapOf("mode" to 1))
        until { states().takeIf { it.size == 3 } }
        call("disconnect")
        // The second demo run adds 2, and disconnect adds the final 0.
        assertEquals(listOf(2, 0, 2, 0), until { states().takeIf { it.size == 4 } })
        assertFalse(ElmProt.runDemo)
        unlisten(1, "0C")
    }

    @Test
    fun wifiConnectsAndFailsWithoutListener() {
        connect()
        assertEquals(listOf(1, 2), states())
        // The adapter reports both ECU addresses, 2024 (0x7E8) and 2025 (0x7E9), in a single
        // event.
        assertEquals(listOf(2024, 2025), events("ecu").single())
        call("disconnect")
        until { states().takeIf { it.last() == 0 } }
        // Opening and closing a socket yields a loopback port with no listener, so the connect
        // attempt is refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        events["state"]!!.clear()
        call("connectWifi", mapOf("host" to "127.0.0.1", "port" to port))
        // A failed connect ends in state 3 without ever reaching 2.
        until { states().takeIf { it.lastOrNull() == 3 } }
        assertFalse(2 in states())
    }

    @Test
    fun connectingAgainStopsTheLiveConnection() {
        val first = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use {
            // The connect call is made before accept, so the plugin's attempt waits in the
            // one-slot backlog. Closing the server afterwards leaves the accepted socket open.
            call("connectWifi", mapOf("host" to "127.0.0.1", "port" to it.localPort))
            it.accept().apply { soTimeout = 5000 }
        }
        connect()
        // reads to the end of the first link, which times out while that link stays open
        first.getInputStream().readBytes()
    }

    @Test
    fun bluetoothReachesConnected() {
        // Must run before connectBluetooth so the connection has an adapter to reach.
        Elm327Adapter.attachToBluetooth()
        call("connectBluetooth", mapOf("identifier" to "00:11:22:33:44:55"))
        until { states().takeIf { 2 in it } }
        assertEquals(listOf(2024, 2025), until { events("ecu").firstOrNull() })
    }

    @Test
    fun getPidsListsSupportedPids() {
        connect()
        val pids = call("getPIDs") as List<*>
        // Only the PIDs the adapter supports are listed, in this order.
        assertEquals(listOf("01", "05", "0C", "0D", "0F", "11"), pids.map { (it as Map<*, *>)["id"] })
    }

    @Test
    fun liveDataCountsSubscribersAndStarDetaches() {
        connect()
        call("setService", mapOf("service" to 1))
        // Two listens on one PID count as two subscribers. After one unlisten data still arrives,
        // and only the second stops it. Repeating setService in between does not reset the count.
        listen(1, "0C")
        listen(1, "0C")
        call("setService", mapOf("service" to 1))
        unlisten(1, "0C")
        data(1, "0C", events("data").size)
        unlisten(1, "0C")
        assertEquals(0, quiet("data"))
        // The "*" wildcard subscribes to every supported PID, so all six ids appear. Unlistening
        // "*" stops them all.
        listen(1, "*")
        val ids = until { events("data").map { ((it as Map<*, *>)["data"] as Map<*, *>)["id"] }.toSet().takeIf { it.size == 6 } }
        assertEquals(setOf("01", "05", "0C", "0D", "0F", "11"), ids)
        unlisten(1, "*")
        assertEquals(0, quiet("data"))
    }

    @Test
    fun troubleCodesWithDescriptionsAndCount() {
        connect()
        call("setService", mapOf("service" to 3))
        listen(3, "*")
        // The code count arrives on its own channel, separate from the codes themselves.
        assertEquals(mapOf("numCodes" to 2), until { events("num-codes").firstOrNull() })
        assertEquals("Cylinder 1 misfire detected", data(3, "P0301")["description"])
        assertEquals("Catalyst system efficiency below threshold (bank 1)", data(3, "P0420")["description"])
        unlisten(3, "*")
    }

    @Test
    fun freezeFrameValues() {
        connect()
        // The frame is chosen before switching to service 2, whose values then come from frame 0.
        call("setFreezeFrameId", mapOf("frameId" to 0))
        call("setService", mapOf("service" to 2))
        listen(2, "*")
        assertEquals("1294.5", data(2, "0C")["value"])
        assertEquals("24.0", data(2, "0D")["value"])
        assertEquals("44.0", data(2, "05")["value"])
        unlisten(2, "*")
    }

    @Test
    fun vehicleInfoHasVin() {
        connect()
        call("setService", mapOf("service" to 9))
        listen(9, "02")
        assertEquals("5TESTCAR9XY123456", data(9, "02")["value"])
        unlisten(9, "02")
    }

    @Test
    fun ecuAddressPicksOneEcu() {
        connect()
        call("setService", mapOf("service" to 11))
        // 2025 is 0x7E9, so only replies from that ECU should reach the terminal.
        call("setEcuAddress", mapOf("ecuAddress" to 2025))
        val from = events("data").size
        call("sendCommand", mapOf("value" to "0100"))
        terminal(from) { it.startsWith("7E9") }
        // After the filter, no 0100 response with a 7E8 header appears.
        assertTrue(events("data").drop(from).none { ((it as Map<*, *>)["data"] as String).startsWith("7E8 06 41 00") })
    }

    @Test
    fun negativeResponseReachesNrcChannel() {
        connect()
        call("setService", mapOf("service" to 11))
        // 01A6 draws a negative response, which is published on nrc with display ordinal 2 and its
        // message.
        call("sendCommand", mapOf("value" to "01A6"))
        assertEquals(mapOf("disp" to 2, "message" to "Sub-function not supported"), until { events("nrc").firstOrNull() })
    }

    @Test
    fun terminalGetsRawAnswer() {
        connect()
        call("setService", mapOf("service" to 11))
        call("sendCommand", mapOf("value" to "ATRV"))
        // ATRV answers with a voltage such as 12.3V, passed raw as service 11 data.
        terminal(0) { it.matches(Regex("\\d+\\.\\dV")) }
    }

    @Test
    fun logFileHasTrafficAndIsListed() {
        // A file that is not a log sits in filesDir and must not show up in getLogs.
        File(app.filesDir, "other.txt").writeText("x")
        call("setLogEnabled", mapOf("isEnabled" to true))
        connect()
        call("setLogEnabled", mapOf("isEnabled" to false))
        // The log file is named after the current date, so the test builds the same name.
        val log = File(app.filesDir, "obd_log_${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())}.txt")
        assertTrue(log.readText().contains("> ATZ"))
        assertTrue(log.readText().contains("< ELM327 v1.5"))
        assertEquals(listOf(log.path), call("getLogs"))
    }

    @Test
    fun unitsAndLocale() {
        connect()
        call("setFreezeFrameId", mapOf("frameId" to 0))
        call("setUnit", mapOf("unit" to 1))
        call("setLocale", mapOf("language" to "de", "country" to "DE"))
        call("setService", mapOf("service" to 2))
        listen(2, "*")
        // Unit 1 converts the frame's 24 km/h to 15 mph and its 44 °C coolant to 111 °F, and the
        // German locale translates the description.
        assertEquals(listOf("15", "mph"), data(2, "0D").let { listOf(it["formattedValue"], it["units"]) })
        val temp = data(2, "05")
        assertEquals(listOf("111", "°F", "Kühlmitteltemperatur"), listOf(temp["formattedValue"], temp["units"], temp["description"]))
        call("setUnit", mapOf("unit" to 0))
        // An empty locale map is accepted and replies null. Once the service is reselected,
        // descriptions return to English.
        assertEquals(null, call("setLocale", emptyMap()))
        val from = events("data").size
        call("setService", mapOf("service" to 2))
        assertEquals("Engine coolant temperature", data(2, "05", from)["description"])
        unlisten(2, "*")
    }

    @Test
    fun methodErrors() {
        // An unknown method answers with a null reply.
        assertEquals("notImplemented", call("noSuchMethod"))
        val error = try {
            // A non-integer frameId surfaces as a FlutterException with code OBD2_METHOD_ERR.
            call("setFreezeFrameId", mapOf("frameId" to "x"))
            null
        } catch (e: FlutterException) {
            e.code
        }
        assertEquals("OBD2_METHOD_ERR", error)
    }

    @Test
    fun statusMapsToStates() {
        // INITIALIZING maps to no state, so it emits nothing, and all error kinds collapse to 3.
        val cases = listOf(STAT.DISCONNECTED to 0, STAT.CONNECTING to 1, STAT.CONNECTED to 2, STAT.BUSERROR to 3,
            STAT.DATAERROR to 3, STAT.RXERROR to 3, STAT.ERROR to 3, STAT.INITIALIZING to null)
        cases.forEach { plugin.propertyChange(PropertyChangeEvent(this, "status", null, it.first)) }
        until { true }
        assertEquals(cases.mapNotNull { it.second }, states())
        // ECU_DETECTED emits no state but sets service 1.
        plugin.propertyChange(PropertyChangeEvent(this, "status", null, STAT.ECU_DETECTED))
        assertEquals(1, CommService.protocol.getService())
        connect()
        events["state"]!!.clear()
        // Repeated statuses are deduplicated. CONNECTED while already connected and the second
        // ERROR emit nothing, leaving just 3 then 2.
        listOf(STAT.CONNECTED, STAT.ERROR, STAT.ERROR, STAT.CONNECTED)
            .forEach { plugin.propertyChange(PropertyChangeEvent(this, "status", null, it)) }
        until { states().takeIf { it.size == 2 } }
        assertEquals(listOf(3, 2), states())
    }

    @Test
    fun nrcAndEcuEventsFollowTheirRules() {
        // Each NRC is sent with its entry as the old value and its message as the new value. HIDE
        // entries must not reach the channel.
        ObdProt.NRC.entries.forEach { plugin.propertyChange(PropertyChangeEvent(this, "NRC", it, it.message)) }
        // A one-address set emits no ecu event; only the two-address set is forwarded, as a list.
        plugin.propertyChange(PropertyChangeEvent(this, "ecuaddr", null, setOf(0x7E8)))
        plugin.propertyChange(PropertyChangeEvent(this, "ecuaddr", null, setOf(0x7E8, 0x7E9)))
        until { true }
        val shown = ObdProt.NRC.entries.filter { it.disp != ObdProt.NRC.DISP.HIDE }
        assertEquals(shown.map { mapOf("disp" to it.disp.ordinal, "message" to it.message) }, events("nrc"))
        assertEquals(listOf(listOf(0x7E8, 0x7E9)), events("ecu"))
    }
}
