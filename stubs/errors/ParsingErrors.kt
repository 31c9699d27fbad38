// Stand-in for DivKit's ParsingException factory: each builds (does not throw) the exception for a key.
package errors

import org.json.JSONArray
import org.json.JSONObject

class ParsingException(val reason: String, message: String, cause: Throwable? = null) : RuntimeException(message, cause)

object ParsingErrors {
    private fun build(reason: String, key: String, where: Any, detail: String, cause: Throwable? = null) =
        ParsingException(reason, "Value $detail for key '$key' in ${where.toString().take(100)}", cause)

    fun typeMismatch(json: JSONObject, key: String, value: Any?) = build("typeMismatch", key, json, "'$value' has a wrong type")

    fun resolveFailed(json: JSONObject, key: String, value: Any?, cause: Throwable) =
        build("resolveFailed", key, json, "'$value' could not be resolved", cause)

    fun invalidValue(json: JSONObject, key: String, value: Any?) = build("invalidValue", key, json, "'$value' is not valid")

    fun dependencyFailed(json: JSONObject, key: String, cause: Throwable) =
        build("dependencyFailed", key, json, "failed to parse", cause)

    fun missingValue(key: String, json: JSONObject) = build("missingValue", key, json, "is missing")

    fun elementDependencyFailed(array: JSONArray, key: String, index: Int, cause: Throwable) =
        build("elementDependencyFailed", key, array, "at $index failed to parse", cause)

    fun elementTypeMismatch(array: JSONArray, key: String, index: Int, value: Any?) =
        build("elementTypeMismatch", key, array, "'$value' at $index has a wrong type")

    fun elementResolveFailed(array: JSONArray, key: String, index: Int, value: Any?, cause: Throwable) =
        build("elementResolveFailed", key, array, "'$value' at $index could not be resolved", cause)
}
