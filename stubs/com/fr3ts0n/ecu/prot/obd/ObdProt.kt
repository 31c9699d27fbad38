// Stand-in for the OBD-II service layer of the OBD-II protocol library (AndrOBD's ObdProt): the requests of
// services 1, 2 (freeze frame), 3 (trouble codes) and 9 (vehicle info), the process-variable lists their answers
// fill, negative responses, and the property events "numCodes" and "NRC".
package com.fr3ts0n.ecu.prot.obd

import com.fr3ts0n.ecu.EcuCodeItem
import com.fr3ts0n.ecu.EcuConversions
import com.fr3ts0n.ecu.EcuDataItems
import com.fr3ts0n.ecu.EcuDataPv
import com.fr3ts0n.pvs.PvList
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import java.util.Locale

open class ObdProt {
    /** Negative response codes (ISO 14229) and how each is shown. */
    enum class NRC(val code: Int, val disp: DISP, val message: String) {
        GENERAL_REJECT(0x10, DISP.ERROR, "General reject"),
        SERVICE_NOT_SUPPORTED(0x11, DISP.WARN, "Service not supported"),
        SUB_FUNCTION_NOT_SUPPORTED(0x12, DISP.WARN, "Sub-function not supported"),
        INVALID_FORMAT(0x13, DISP.ERROR, "Incorrect message length or invalid format"),
        BUSY_REPEAT_REQUEST(0x21, DISP.HIDE, "Busy, repeat request"),
        CONDITIONS_NOT_CORRECT(0x22, DISP.WARN, "Conditions not correct"),
        REQUEST_OUT_OF_RANGE(0x31, DISP.WARN, "Request out of range"),
        SECURITY_ACCESS_DENIED(0x33, DISP.ERROR, "Security access denied"),
        RESPONSE_PENDING(0x78, DISP.HIDE, "Response pending"),
        UNKNOWN(-1, DISP.NOTIFY, "Negative response");

        enum class DISP { HIDE, NOTIFY, WARN, ERROR }

        companion object {
            fun of(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN
        }
    }

    protected val pcs = PropertyChangeSupport(this)
    @Volatile private var current = 0
    @Volatile private var freezeFrameId = 0
    /** Supported PIDs per service, from the bitmaps the ECUs answer. */
    protected val supported = HashMap<Int, Set<Int>>()
    protected val ecuAddresses = LinkedHashSet<Int>()
    private var numCodes: Int? = null
    private var round = 0

    fun getService() = current

    fun addPropertyChangeListener(l: PropertyChangeListener) {
        if (l !in pcs.propertyChangeListeners) pcs.addPropertyChangeListener(l)
    }

    fun removePropertyChangeListener(l: PropertyChangeListener) = pcs.removePropertyChangeListener(l)

    fun setFreezeFrame_Id(id: Int) {
        freezeFrameId = id
    }

    @Synchronized
    fun getSupportedPids(service: Int, list: PvList) = fill(list, service)

    @Synchronized
    open fun setService(service: Int, clear: Boolean) {
        current = service
        round = 0
        if (clear) when (service) {
            1, 2 -> fill(PidPvs, service)
            3 -> tCodes.replace(emptyMap())
            9 -> fill(VidPvs, 9)
        }
    }

    /** Forgets what the ECUs told. */
    protected fun clearEcu() {
        supported.clear()
        ecuAddresses.clear()
        numCodes = null
        listOf(PidPvs, tCodes, VidPvs).forEach { it.replace(emptyMap()) }
    }

    private fun fill(list: PvList, service: Int) {
        val pids = if (service == 9) dataItems.pids(9) else supported[service].orEmpty()
        list.replace(pids.sorted().mapNotNull { pid -> dataItems[service, pid]?.let { pid to EcuDataPv(it) } }.toMap())
    }

    /** The next request of the current service, in turn; null when the service asks nothing. */
    protected fun nextRequest(): String? = when (current) {
        1 -> cycle(1)?.let { "01%02X".format(it) }
        2 -> if (supported[2] == null) "0200%02X".format(freezeFrameId)
        else cycle(2)?.let { "02%02X%02X".format(it, freezeFrameId) }
        3 -> if (round++ % 2 == 0) "0101" else "03"
        9 -> cycle(9)?.let { "09%02X".format(it) }
        else -> null
    }

    /** Known PIDs of [service]: the registered ones if there are any (and no "*"), else all. */
    private fun cycle(service: Int): Int? {
        val known = (if (service == 9) dataItems.pids(9) else supported[service].orEmpty())
            .filter { dataItems[service, it] != null }.sorted()
        val codes = synchronized(fixedPids) { fixedPids.keys.toList() }
        val fixed = codes.mapNotNull { it.toIntOrNull(16) }.filter { it in known }
        val pids = if (fixed.isEmpty() || "*" in codes) known else fixed.sorted()
        return if (pids.isEmpty()) null else pids[round++ % pids.size]
    }

    /** Takes the messages of one answer: (ECU address, bytes). */
    protected fun process(messages: List<Pair<Int, IntArray>>) {
        var codes: MutableMap<Int, String>? = null
        for ((ecu, d) in messages) {
            if (d.size < 2) continue
            when (d[0]) {
                0x41 -> {
                    if (d[1] == 0) ecuAddresses.add(ecu)
                    pidValue(1, d[1], d.copyOfRange(2, d.size))
                }
                0x42 -> if (d.size > 2 && d[2] == freezeFrameId) pidValue(2, d[1], d.copyOfRange(3, d.size))
                0x43 -> {
                    codes = codes ?: LinkedHashMap()
                    for (i in 0 until d[1]) {
                        val a = d.getOrNull(2 + 2 * i) ?: break
                        val b = d.getOrNull(3 + 2 * i) ?: break
                        codes[(a shl 8) or b] = "PCBU"[a shr 6] + "%X%X%02X".format((a shr 4) and 3, a and 0xF, b)
                    }
                }
                0x49 -> if (current == 9 && d.size > 3) {
                    (VidPvs[d[1]] as? EcuDataPv)?.value = dataItems[9, d[1]]?.formula?.invoke(d.copyOfRange(3, d.size))
                }
                0x7F -> if (d.size > 2) {
                    val nrc = NRC.of(d[2])
                    pcs.firePropertyChange("NRC", nrc, nrc.message)
                }
            }
        }
        codes?.let { if (current == 3 && it.keys != tCodes.keys) setCodes(it) }
    }

    private fun setCodes(codes: Map<Int, String>) {
        tCodes.replace(codes.mapValues { (key, code) -> EcuCodeItem(code, knownCodes[code] ?: "", "%04X".format(key)) })
    }

    private fun pidValue(service: Int, pid: Int, data: IntArray) {
        if (pid % 0x20 == 0) {
            val bits = (0 until 32).filter { data.getOrElse(it / 8) { 0 } and (0x80 shr (it % 8)) != 0 }
            supported[service] = supported[service].orEmpty() + bits.map { pid + it + 1 }
            if (service == 2 && current == 2) fill(PidPvs, 2)
            return
        }
        val item = dataItems[service, pid] ?: return
        if (data.isEmpty()) return
        if (service == 1 && pid == 1) {
            val old = numCodes
            numCodes = data[0] and 0x7F
            pcs.firePropertyChange("numCodes", old, numCodes)
        }
        if (current == service) (PidPvs[pid] as? EcuDataPv)?.value = item.formula(data)
    }

    companion object {
        val PidPvs = PvList()
        val tCodes = PvList()
        val VidPvs = PvList()
        @Volatile var dataItems = EcuDataItems(Locale.getDefault())
        @Volatile var knownCodes: Map<String, String> = EcuConversions.codeList
        /** PID codes that subscribers asked for, with their counts. */
        private val fixedPids = HashMap<String, Int>()

        fun registerFixedPidCode(pid: String) {
            synchronized(fixedPids) { fixedPids.merge(pid, 1, Int::plus) }
        }

        fun unregisterFixedPidCode(pid: String) {
            synchronized(fixedPids) { fixedPids.computeIfPresent(pid) { _, n -> if (n > 1) n - 1 else null } }
        }
    }
}
