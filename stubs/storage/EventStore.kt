// Stand-in for the data transport's event store: records events and hands out a copy of them.
package storage

class EventStore {
    private val events = ArrayList<Any?>()

    fun recordAll(items: Iterable<*>) = synchronized(events) { events.addAll(items) }

    fun snapshot(): List<Any?> = synchronized(events) { ArrayList(events) }
}
