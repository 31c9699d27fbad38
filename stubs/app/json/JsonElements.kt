// Stand-in for kotlinx-serialization-json's element tree (JsonElement, JsonLiteral, JsonNull, JsonObjectBuilder).
package app.json

import org.json.JSONObject

sealed class JsonElement

class LiteralValue(body: Any, val isString: Boolean, val coerceToInlineType: Any?) : JsonElement() {
    val content = body.toString()

    /**
     * Quoting goes through Android's org.json, which escapes '/' as '\/';
     * kotlinx-serialization-json's JsonLiteral writes '/' unescaped.
     */
    override fun toString(): String = if (isString) JSONObject.quote(content) else content
}

object NullValue : JsonElement() {
    override fun toString() = "null"
}

class ObjectValue(val content: Map<String, JsonElement>) : JsonElement() {
    override fun toString() = content.entries.joinToString(",", "{", "}") { JSONObject.quote(it.key) + ":" + it.value }
}

class JsonObjectWriter {
    private val content = LinkedHashMap<String, JsonElement>()

    fun putElement(element: JsonElement, key: String): JsonElement? = content.put(key, element)

    fun build() = ObjectValue(content)
}

object JsonValues {
    fun numberValue(value: Number?): JsonElement = if (value == null) NullValue else LiteralValue(value, false, null)

    fun stringValue(value: String?): JsonElement = if (value == null) NullValue else LiteralValue(value, true, null)
}
