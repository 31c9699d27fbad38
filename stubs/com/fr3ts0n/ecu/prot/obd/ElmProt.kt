// Stand-in for the ELM327 protocol of the OBD-II protocol library (AndrOBD's ElmProt), one instance shared by every
// connection: it sets the adapter up with AT commands, detects the ECUs, then sends the current service's requests in
// turn, one per ">" prompt, through its telegram writers (in the demo, to an in-process ELM327 stand-in instead).
// It raises "status" (STAT) and "ecuaddr", logs the traffic to a file and hands raw answers to a terminal listener.
package com.fr3ts0n.ecu.prot.obd

import com.fr3ts0n.prot.TelegramListener
import com.fr3ts0n.prot.TelegramWriter
import elm327.Elm327
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

class ElmProt : ObdProt(), TelegramListener {
    enum class STAT {
        UNDEFINED, INITIALIZING, ECU_DETECT, ECU_DETECTED, CONNECTING, CONNECTED, DISCONNECTED,
        BUSERROR, DATAERROR, RXERROR, ERROR
    }

    private val writers = CopyOnWriteArraySet<TelegramWriter>()
    private val queue = ArrayDeque<String>()
    private val lines = ArrayList<String>()
    private var pending: String? = null
    private var status = STAT.UNDEFINED
    private var ecuReady = false
    private var sleeping = false
    @Volatile private var terminal: TelegramListener? = null
    @Volatile private var logPath: String? = null
    @Volatile private var logEnabled = false
    private val demo by lazy { Executors.newSingleThreadExecutor { Thread(it, "elm-demo").apply { isDaemon = true } } }
    private val demoAdapter by lazy { Elm327() }

    /** Adds a writer; a reset made while there was none starts with it. */
    fun addTelegramWriter(writer: TelegramWriter) {
        writers.add(writer)
        synchronized(this) { if (status == STAT.INITIALIZING && !sleeping) next() }
    }

    fun removeTelegramWriter(writer: TelegramWriter) {
        writers.remove(writer)
    }

    fun setTerminalListener(listener: TelegramListener?) {
        terminal = listener
    }

    fun setLogPath(path: String) {
        logPath = path
    }

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
        log("#", "log started")
    }

    /** Starts again: adapter set-up, then ECU detection. */
    @Synchronized
    fun reset() {
        queue.clear()
        queue.addAll(INIT)
        pending = null
        lines.clear()
        ecuReady = false
        sleeping = false
        clearEcu()
        setStatus(STAT.INITIALIZING)
        next()
    }

    /** Puts the adapter into low-power mode and stops asking. */
    @Synchronized
    fun goToSleep() {
        sleeping = true
        queue.clear()
        send("ATLP")
    }

    /** Asks only the ECU that answers from [address] (CAN: its request id is 8 lower). */
    @Synchronized
    fun setEcuAddress(address: Int) {
        queue.add("ATSH%03X".format(address - 8))
        next()
    }

    @Synchronized
    override fun setService(service: Int, clear: Boolean) {
        super.setService(service, clear)
        next()
    }

    /** Sends a raw command (terminal) after the request under way. */
    @Synchronized
    fun sendTelegram(buffer: CharArray) {
        queue.add(String(buffer))
        next()
    }

    override fun handleTelegram(buffer: CharArray) {
        val line = String(buffer).trim()
        if (line.isEmpty()) return
        var cmd: String? = null
        synchronized(this) {
            if (line != ">") {
                if (line != pending) {
                    log("<", line)
                    lines.add(line)
                    terminal?.handleTelegram(line.toCharArray())
                }
                return
            }
            cmd = pending
            pending = null
            val answer = ArrayList(lines)
            lines.clear()
            answer.firstNotNullOfOrNull { ERRORS[it] }?.let { setStatus(it) }
            process(messages(answer))
            if (!ecuReady && supported[1] != null) {
                ecuReady = true
                if (ecuAddresses.size > 1) pcs.firePropertyChange("ecuaddr", null, ecuAddresses.toSet())
                setStatus(STAT.ECU_DETECTED)
            }
        }
        if (cmd?.startsWith("AT") == false) Thread.sleep(PACE_MS)
        synchronized(this) { next() }
    }

    private fun setStatus(new: STAT) {
        val old = status
        status = new
        pcs.firePropertyChange("status", old, new)
    }

    private fun next() {
        if (pending != null || !runDemo && writers.isEmpty()) return
        val cmd = queue.removeFirstOrNull() ?: when {
            sleeping -> null
            !ecuReady -> "0100".also { setStatus(STAT.ECU_DETECT) }
            else -> nextRequest()
        }
        if (cmd != null) send(cmd)
    }

    private fun send(cmd: String) {
        pending = cmd
        log(">", cmd)
        if (runDemo) {
            demo.execute { (demoAdapter.answer(cmd).split('\r') + ">").forEach { handleTelegram(it.toCharArray()) } }
        } else {
            writers.forEach { it.writeTelegram(cmd.toCharArray()) }
        }
    }

    private fun log(direction: String, text: String) {
        val path = logPath ?: return
        if (!logEnabled) return
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())
        try {
            File(path).appendText("$time $direction $text\n")
        } catch (_: IOException) {
        }
    }

    /** The OBD messages in an answer's lines as (ECU address, bytes), the CAN frames of each ECU joined. */
    private fun messages(answer: List<String>): List<Pair<Int, IntArray>> {
        val out = ArrayList<Pair<Int, IntArray>>()
        val partial = HashMap<Int, Pair<Int, MutableList<Int>>>()
        for (line in answer) {
            val tokens = line.split(' ').filter { it.isNotEmpty() }
            if (tokens.isEmpty() || !tokens.all { HEX.matches(it) }) continue
            if (tokens[0].length != 3) {
                out.add(0 to tokens.map { it.toInt(16) }.toIntArray())
                continue
            }
            val ecu = tokens[0].toInt(16)
            val b = tokens.drop(1).map { it.toInt(16) }
            if (b.size < 2) continue
            when (b[0] shr 4) {
                0 -> out.add(ecu to b.drop(1).take(b[0] and 0xF).toIntArray())
                1 -> partial[ecu] = (((b[0] and 0xF) shl 8) or b[1]) to b.drop(2).toMutableList()
                2 -> partial[ecu]?.let { (length, data) ->
                    data.addAll(b.drop(1))
                    if (data.size >= length) out.add(ecu to data.take(length).toIntArray()).also { partial.remove(ecu) }
                }
            }
        }
        return out
    }

    companion object {
        /** Set while the demo answers instead of an adapter. */
        @Volatile var runDemo = false
        private val INIT = listOf("ATZ", "ATE0", "ATL0", "ATS1", "ATH1", "ATSP0")
        private const val PACE_MS = 100L
        private val HEX = Regex("[0-9A-Fa-f]{2,3}")
        private val ERRORS = mapOf(
            "BUS ERROR" to STAT.BUSERROR, "CAN ERROR" to STAT.BUSERROR, "DATA ERROR" to STAT.DATAERROR,
            "<RX ERROR" to STAT.RXERROR, "UNABLE TO CONNECT" to STAT.ERROR,
        )
    }
}
