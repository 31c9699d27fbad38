// Stand-in for DivKit's parsing environment and its JSON (de)serializer interfaces.
package parsing

import org.json.JSONObject

/** Receives the errors that the lenient readers log instead of throwing. */
fun interface ParsingErrorLogger {
    fun logError(e: Exception)
}

open class ParsingContext(val logger: ParsingErrorLogger)

fun interface Deserializer {
    fun deserialize(context: ParsingContext, json: JSONObject): Any?
}

fun interface Serializer {
    fun serialize(context: ParsingContext, value: Any?): Any?
}
