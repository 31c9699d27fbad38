// Stand-in for the ECU data of the OBD-II protocol library (AndrOBD's com.fr3ts0n.ecu): a few OBD-II PIDs with their
// formulas, units and metric/imperial conversions, trouble-code texts, and the process variables that hold them.
package com.fr3ts0n.ecu

import com.fr3ts0n.pvs.IndexedProcessVar
import com.fr3ts0n.pvs.PvChangeEvent
import java.util.Locale

/** Converts a metric value into one unit system (value * factor + offset) and formats it. */
class Conversion(val units: String, private val factor: Double = 1.0, private val offset: Double = 0.0) {
    fun physToPhysFmtString(value: Number, format: String): String =
        String.format(Conversions.locale, format, value.toDouble() * factor + offset)
}

object Conversions {
    /** The locale numbers are formatted in. */
    @Volatile var locale: Locale = Locale.getDefault()

    fun update(locale: Locale) {
        this.locale = locale
    }
}

object EcuConversions {
    /** Trouble code -> its text, in the locale of the last [EcuDataItems]. */
    @Volatile var codeList: Map<String, String> = emptyMap()
}

class EcuDataItem(
    val pid: Int,
    val mnemonic: String,
    val label: String,
    val fmt: String,
    val min: Number?,
    val max: Number?,
    val cnv: Array<Conversion?>?,
    val formula: (IntArray) -> Any,
) {
    companion object {
        /** Unit system of formatted values: 0 metric, 1 imperial. */
        @Volatile var cnvSystem = 0
    }
}

/** The known data items of services 1 (and 2, the freeze frame) and 9, described in [locale]'s language. */
class EcuDataItems(locale: Locale) {
    private val items: Map<Int, Map<Int, EcuDataItem>>

    init {
        val de = locale.language == "de"
        fun t(en: String, german: String) = if (de) german else en
        fun same(units: String) = arrayOf<Conversion?>(Conversion(units), Conversion(units))
        val temp = arrayOf<Conversion?>(Conversion("°C"), Conversion("°F", 1.8, 32.0))
        // This stub has only these six service-1 PIDs plus the VIN below, with German or English
        // text only; AndrOBD's library describes far more PIDs and has texts in more languages.
        val pids = listOf(
            EcuDataItem(0x01, "NUM_DTC", t("Number of trouble codes", "Anzahl der Fehlercodes"), "%.0f", 0, 127,
                same(""), { (it[0] and 0x7F).toDouble() }),
            EcuDataItem(0x05, "COOLANT_TEMP", t("Engine coolant temperature", "Kühlmitteltemperatur"), "%.0f", -40,
                215, temp, { it[0] - 40.0 }),
            EcuDataItem(0x0C, "ENGINE_RPM", t("Engine speed", "Motordrehzahl"), "%.0f", 0, 16384, same("rpm"),
                { (it[0] * 256 + it[1]) / 4.0 }),
            EcuDataItem(0x0D, "VEHICLE_SPEED", t("Vehicle speed", "Fahrzeuggeschwindigkeit"), "%.0f", 0, 255,
                arrayOf(Conversion("km/h"), Conversion("mph", 0.621371)), { it[0].toDouble() }),
            EcuDataItem(0x0F, "INTAKE_TEMP", t("Intake air temperature", "Ansauglufttemperatur"), "%.0f", -40, 215,
                temp, { it[0] - 40.0 }),
            EcuDataItem(0x11, "THROTTLE_POS", t("Throttle position", "Drosselklappenstellung"), "%.1f", 0, 100,
                same("%"), { it[0] * 100 / 255.0 }),
        )
        val vin = EcuDataItem(0x02, "VIN", t("Vehicle identification number", "Fahrzeug-Identifizierungsnummer"),
            "%s", null, null, null, { bytes -> String(CharArray(bytes.size) { bytes[it].toChar() }).trim() })
        items = mapOf(1 to pids.associateBy { it.pid }, 9 to mapOf(vin.pid to vin))
        // Only four trouble codes get a text here, while AndrOBD's library has texts for a great
        // many.
        EcuConversions.codeList = mapOf(
            "P0171" to t("System too lean (bank 1)", "System zu mager (Bank 1)"),
            "P0300" to t("Random/multiple cylinder misfire detected", "Zufällige/mehrfache Fehlzündungen erkannt"),
            "P0301" to t("Cylinder 1 misfire detected", "Zylinder 1: Fehlzündung erkannt"),
            "P0420" to t("Catalyst system efficiency below threshold (bank 1)",
                "Katalysator-Wirkungsgrad unter Schwellwert (Bank 1)"),
        )
    }

    /** The item of [pid] in [service]; the freeze frame (2) has the items of service 1. */
    operator fun get(service: Int, pid: Int): EcuDataItem? = items[if (service == 2) 1 else service]?.get(pid)

    fun pids(service: Int): Set<Int> = items[service]?.keys ?: emptySet()
}

/** The value of one data item: 0 PID, 2 description, 3 value (metric), 4 units of the current unit system. */
class EcuDataPv(private val item: EcuDataItem) : IndexedProcessVar() {
    @Volatile var value: Any? = null
        set(v) {
            field = v
            fire(PvChangeEvent.PV_MODIFIED)
        }

    override fun get(index: Int): Any? = when (index) {
        0 -> "%02X".format(item.pid)
        2 -> item.label
        3 -> value
        4 -> item.cnv?.getOrNull(EcuDataItem.cnvSystem)?.units ?: ""
        else -> null
    }

    operator fun get(field: String): Any? = when (field) {
        "MNEMONIC" -> item.mnemonic
        "MIN" -> item.min
        "MAX" -> item.max
        "CNV_ID" -> item.cnv
        "FMT" -> item.fmt
        else -> null
    }
}

/** A trouble code: 0 code, 1 description, 2 the two bytes it was read from. */
class EcuCodeItem(private val code: String, private val description: String, private val raw: String) :
    IndexedProcessVar() {
    override fun get(index: Int): Any? = when (index) {
        0 -> code
        1 -> description
        2 -> raw
        else -> null
    }
}
