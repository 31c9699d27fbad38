// Stand-in for an analytics event sent through the data transport: its named fields.
package payload

class EventPayload(val fields: Map<String, Any?>)
