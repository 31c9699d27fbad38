// Stand-in for an ELM327 OBD-II adapter and the car behind it (a device): answers AT commands and OBD requests
// (ISO 15765-4 CAN 11/500) computed from a small simulated car with an engine ECU (7E8) and a transmission ECU (7E9).
package elm327

import java.io.OutputStream
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/** The simulated car: values follow the seconds since [start]; the freeze frame is its state when the fault came. */
class Car(private val start: Long = System.currentTimeMillis()) {
    class State(val rpm: Double, val speed: Double, val coolant: Double, val intake: Double, val throttle: Double)

    val vin = "5TESTCAR9XY123456"
    /** Stored trouble codes as their two bytes: P0301, P0420. */
    val codes = listOf(0x0301, 0x0420)

    fun state(t: Double = (System.currentTimeMillis() - start) / 1000.0): State {
        val rpm = 800 + 1200 * (1 + sin(t * 2 * PI / 20))
        return State(rpm, (rpm - 800) / 20, min(90.0, 20 + 2 * t), 25 + 5 * sin(t * 2 * PI / 60), (rpm - 800) / 24)
    }

    val freezeFrame = state(12.0)

    fun voltage() = 13.8 + 0.3 * sin((System.currentTimeMillis() - start) / 1000.0)

    val ecus = listOf(Ecu(0x7E8, engine = true), Ecu(0x7E9, engine = false))

    /** One ECU: its answer to a request, or null when it stays silent. */
    inner class Ecu(val address: Int, private val engine: Boolean) {
        private val pids = if (engine) setOf(0x01, 0x05, 0x0C, 0x0D, 0x0F, 0x11) else setOf(0x0D)
        private val frozen = setOf(0x05, 0x0C, 0x0D)

        fun respond(req: List<Int>): List<Int>? {
            val sid = req[0]
            val pid = req.getOrNull(1)
            return when {
                sid == 0x01 && pid != null && (pid == 0 || pid in pids) -> listOf(0x41, pid) + data(pid, pids, state())
                sid == 0x02 && pid != null && req.getOrElse(2) { 0 } == 0 && engine && (pid == 0 || pid in frozen) ->
                    listOf(0x42, pid, 0) + data(pid, frozen, freezeFrame)
                sid == 0x03 -> listOf(0x43, if (engine) codes.size else 0) +
                    (if (engine) codes.flatMap { listOf(it shr 8, it and 0xFF) } else emptyList())
                sid == 0x09 && pid == 0x02 && engine -> listOf(0x49, 0x02, 0x01) + vin.map { it.code }
                !engine -> null
                sid in 1..2 || sid == 0x09 -> listOf(0x7F, sid, 0x12)
                else -> listOf(0x7F, sid, 0x11)
            }
        }

        private fun data(pid: Int, supported: Set<Int>, s: State): List<Int> = when (pid) {
            0x00 -> (0 until 4).map { byte -> (0 until 8).filter { 8 * byte + it + 1 in supported }
                .sumOf { 0x80 shr it } }
            0x01 -> listOf(0x80 or codes.size, 0x07, 0xE5, 0x00)
            0x05 -> listOf((s.coolant + 40).toInt())
            0x0C -> (s.rpm * 4).toInt().let { listOf(it shr 8, it and 0xFF) }
            0x0D -> listOf(s.speed.toInt())
            0x0F -> listOf((s.intake + 40).toInt())
            else -> listOf((s.throttle * 255 / 100).toInt())
        }
    }
}

/** One adapter: its settings and the car it is plugged into. */
class Elm327(private val car: Car = Car()) {
    private var echo = true
    private var headers = false
    private var spaces = true
    private var header = 0x7DF

    /** The adapter's answer lines to one command, joined by CR (no prompt). */
    fun answer(command: String): String {
        val cmd = command.uppercase().replace(" ", "")
        if (cmd.startsWith("AT")) return at(cmd.substring(2))
        if (cmd.isEmpty() || cmd.length % 2 != 0 || !cmd.all { it in "0123456789ABCDEF" }) return "?"
        val req = cmd.chunked(2).map { it.toInt(16) }
        val ecus = if (header == 0x7DF) car.ecus else car.ecus.filter { it.address == header + 8 }
        val lines = ecus.flatMap { ecu -> ecu.respond(req)?.let { frames(ecu.address, it) } ?: emptyList() }
        return if (lines.isEmpty()) "NO DATA" else lines.joinToString("\r")
    }

    private fun at(c: String): String = when {
        c == "Z" || c == "D" -> {
            echo = true; headers = false; spaces = true; header = 0x7DF
            if (c == "Z") "ELM327 v1.5" else "OK"
        }
        c == "I" -> "ELM327 v1.5"
        c == "E0" || c == "E1" -> "OK".also { echo = c == "E1" }
        c == "H0" || c == "H1" -> "OK".also { headers = c == "H1" }
        c == "S0" || c == "S1" -> "OK".also { spaces = c == "S1" }
        // These settings change nothing here, but a real ELM327 given AT L1 adds a line feed after
        // each carriage return.
        c == "L0" || c == "L1" || c == "LP" || c.startsWith("SP") -> "OK"
        c == "DP" -> "AUTO, ISO 15765-4 (CAN 11/500)"
        c == "RV" -> String.format(java.util.Locale.US, "%.1fV", car.voltage())
        c.startsWith("SH") && c.length == 5 -> c.substring(2).toIntOrNull(16)?.let { header = it; "OK" } ?: "?"
        else -> "?"
    }

    /** A message as CAN frames (single, or first + consecutive), with the ECU's header when headers are on. */
    private fun frames(address: Int, msg: List<Int>): List<String> {
        // With headers off, a real ELM327 on CAN splits a message longer than seven bytes into a
        // byte count and numbered lines, but here it stays one line.
        if (!headers) return listOf(hex(msg))
        val frames = if (msg.size <= 7) listOf(listOf(msg.size) + msg)
        else listOf(listOf(0x10 or (msg.size shr 8), msg.size and 0xFF) + msg.take(6)) +
            msg.drop(6).chunked(7).mapIndexed { i, part -> listOf(0x20 or ((i + 1) and 0xF)) + part }
        return frames.map { "%03X".format(address) + (if (spaces) " " else "") + hex(it) }
    }

    private fun hex(bytes: List<Int>) = bytes.joinToString(if (spaces) " " else "") { "%02X".format(it) }

    /** Serves commands (ended by CR) read from [read] until it gives -1; each answer ends with the ">" prompt. */
    fun serve(read: () -> Int, out: OutputStream) {
        val line = StringBuilder()
        while (true) {
            val c = read()
            if (c < 0) return
            if (c == '\n'.code) continue
            if (c != '\r'.code) {
                line.append(c.toChar())
                continue
            }
            val cmd = line.toString().trim()
            line.clear()
            if (cmd.isEmpty()) continue
            val echoed = if (echo) "$cmd\r" else ""
            out.write("$echoed${answer(cmd)}\r\r>".toByteArray())
            out.flush()
        }
    }
}
