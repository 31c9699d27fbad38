// Stand-in for the process variables of the OBD-II protocol library (AndrOBD's com.fr3ts0n.pvs): values and
// lists that tell their listeners when items are added (type 1) or a value changes (type 4).
package com.fr3ts0n.pvs

import java.util.EventObject
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.CopyOnWriteArrayList

class PvChangeEvent(source: Any, val type: Int) : EventObject(source) {
    companion object {
        const val PV_ADDED = 1
        const val PV_MODIFIED = 4
    }
}

interface PvChangeListener {
    fun pvChanged(evt: PvChangeEvent?)
}

/** Listeners with the event types (a bit mask) each one wants; one entry per listener. */
class PvListeners {
    private val entries = CopyOnWriteArrayList<Pair<PvChangeListener, Int>>()

    @Synchronized
    fun add(l: PvChangeListener, types: Int) {
        remove(l)
        entries.add(l to types)
    }

    fun remove(l: PvChangeListener) {
        entries.removeIf { it.first === l }
    }

    fun fire(source: Any, type: Int) {
        val evt = PvChangeEvent(source, type)
        for ((l, types) in entries) if (types and type != 0) l.pvChanged(evt)
    }
}

/** A process variable whose fields are read by index. */
abstract class IndexedProcessVar {
    private val listeners = PvListeners()

    abstract operator fun get(index: Int): Any?

    fun addPvChangeListener(l: PvChangeListener, types: Int) = listeners.add(l, types)

    fun removePvChangeListener(l: PvChangeListener) = listeners.remove(l)

    protected fun fire(type: Int) = listeners.fire(this, type)
}

/** Process variables by key (a PID or code number), in key order. */
class PvList : ConcurrentSkipListMap<Any, Any>() {
    private val listeners = PvListeners()

    fun addPvChangeListener(l: PvChangeListener, types: Int) = listeners.add(l, types)

    fun removePvChangeListener(l: PvChangeListener) = listeners.remove(l)

    /** Replaces the content and tells the list's listeners once. */
    fun replace(items: Map<out Any, Any>) {
        clear()
        putAll(items)
        listeners.fire(this, PvChangeEvent.PV_ADDED)
    }
}
