/*
 * Gathers JSON helpers around an org.json reading and writing layer. The read functions pull
 * fields out of a JSONObject, log problems through the ParsingContext logger and return null. The
 * require functions throw ParsingErrors values for the same failures, and the put functions write
 * values back, skipping nulls. Lazy parser and encoder arguments are forced only when a value or
 * element actually needs them. The remaining helpers build JSON encoder and decoder error
 * messages, escape bytes, read bounded system properties and turn PV lists into maps. The class
 * instance carries only kind, which only toString reads; its interface methods do not depend on
 * each other or on the companion helpers.
 */
package app.json

import analytics.EventLogger

import android.os.Bundle
import android.os.TransactionTooLargeException
import android.util.Log

import androidx.datastore.preferences.protobuf.ByteString

import com.fr3ts0n.ecu.Conversion
import com.fr3ts0n.ecu.EcuCodeItem
import com.fr3ts0n.ecu.EcuDataItem
import com.fr3ts0n.ecu.EcuDataPv
import com.fr3ts0n.pvs.PvList
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.gson.internal.ObjectConstructor

import kotlinx.serialization.descriptors.SerialDescriptor

import errors.ParsingErrors

import kotlinx.coroutines.flow.FlowCollector

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

import java.util.Collections

import jsonimpl.CharTokens
import jsonimpl.JsonDecodingError
import jsonimpl.JsonEncodingError
import jsonimpl.JsonLexer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import parsing.Deserializer
import parsing.ParsingContext
import parsing.Serializer

import stacktrace.StackTraceTrimmer

import validation.ListValidator
import validation.ValueValidator

/**
 * Each instance holds only kind. The interface overrides below share no other state, so one
 * instance can serve all four interfaces.
 */
class JsonUtils(val kind: Int) : ComponentFactory<Any>, EventLogger, ObjectConstructor<Any>, StackTraceTrimmer {
    companion object {
        /**
         * Shared instance built with kind 3, so its toString falls through to the default
         * representation.
         */
        val INSTANCE = JsonUtils(3)

        /**
         * Reads the "type" field as a String. A missing or JSON-null field returns null without
         * logging. A non-string value is logged as a type mismatch and any other failure as a
         * resolve failure, and both of those also yield null.
         */
        inline fun readTypeString(
            reporter: ParsingContext,
            json: JSONObject,
        ): String? {
            val rawValue = optValue("type", json) ?: return null
            return try {
                // For example, a "type" of 5 arrives as an Integer, fails this cast and takes the
                // mismatch branch below.
                rawValue as String
            } catch (e: ClassCastException) {
                reporter.logger.logError(
                    ParsingErrors.typeMismatch(
                        json,
                        "type",
                        rawValue,
                    ),
                )
                return null
            } catch (e: Exception) {
                reporter.logger.logError(
                    ParsingErrors.resolveFailed(
                        json,
                        "type",
                        rawValue,
                        e,
                    ),
                )
                return null
            }
        }

        /**
         * Same lenient path as readValue with the key fixed to "type". An absent value gives null
         * silently, a ClassCastException a type mismatch and any other exception a resolve
         * failure. A transform that returns null gives an invalid value, and each failure is
         * logged once and yields null.
         */
        inline fun <T : Any> readType(
            reporter: ParsingContext,
            json: JSONObject,
            transform: (Any) -> T?,
        ): T? {
            val rawValue = optValue("type", json) ?: return null
            val transformed = try {
                transform(rawValue)
            } catch (e: ClassCastException) {
                reporter.logger.logError(
                    ParsingErrors.typeMismatch(
                        json,
                        "type",
                        rawValue,
                    ),
                )
                return null
            } catch (e: Exception) {
                reporter.logger.logError(
                    ParsingErrors.resolveFailed(
                        json,
                        "type",
                        rawValue,
                        e,
                    ),
                )
                return null
            }
            if (transformed == null) {
                reporter.logger.logError(
                    ParsingErrors.invalidValue(
                        json,
                        "type",
                        rawValue,
                    ),
                )
                return null
            }
            return transformed
        }

        /**
         * Returns null silently when the key is missing or does not hold a JSON object. Otherwise
         * it forces the lazy parser, which must hold a Deserializer, and hands it the nested
         * object. Any exception, including a failed cast of the parser, is logged as a dependency
         * failure and becomes null, while a null result from the deserializer is returned without
         * logging.
         */
        fun readObject(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            parser: Lazy<*>,
        ): Any? {
            val obj = json.optJSONObject(key) ?: return null
            return try {
                (parser.value as Deserializer).deserialize(reporter, obj)
            } catch (e: Exception) {
                reporter.logger.logError(ParsingErrors.dependencyFailed(json, key, e))
                null
            }
        }

        /**
         * Lenient counterpart of requireValue: the same three failure kinds are logged through the
         * reporter instead of thrown, so the caller only sees null. A missing key or JSON null
         * gives null with no log entry.
         */
        inline fun <T : Any> readValue(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            transform: (Any) -> T?,
        ): T? {
            val rawValue = optValue(key, json) ?: return null
            val transformed = try {
                transform(rawValue)
            } catch (e: ClassCastException) {
                reporter.logger.logError(ParsingErrors.typeMismatch(json, key, rawValue))
                return null
            } catch (e: Exception) {
                reporter.logger.logError(ParsingErrors.resolveFailed(json, key, rawValue, e))
                return null
            }
            if (transformed == null) {
                reporter.logger.logError(ParsingErrors.invalidValue(json, key, rawValue))
                return null
            }
            return transformed
        }

        /**
         * Checks the raw JSON value, not a transformed one, and returns it unchanged when the
         * validator accepts it. Only a ClassCastException from the validator is caught; other
         * exceptions leave this function.
         */
        fun readValidated(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            validator: ValueValidator,
        ): Any? {
            val rawValue = optValue(key, json) ?: return null

            return try {
                if (!validator.isValid(rawValue)) {
                    reporter.logger.logError(ParsingErrors.invalidValue(json, key, rawValue))
                    return null
                }
                rawValue
            } catch (e: ClassCastException) {
                reporter.logger.logError(ParsingErrors.typeMismatch(json, key, rawValue))
                null
            }
        }

        /**
         * Elements that are not JSON objects, that deserialize to null or that throw are dropped,
         * so the result can be shorter than the array. Only thrown failures are logged, together
         * with their index. An empty array returns the immutable empty list without forcing the
         * parser.
         */
        fun readObjectList(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            parser: Lazy<*>,
        ): List<Any>? {
            val array = json.optJSONArray(key) ?: return null
            val size = array.length()
            if (size == 0) return Collections.emptyList()

            val result = ArrayList<Any>(size)
            for (i in 0 until size) {
                // optJSONObject yields null for non-object elements such as strings or numbers,
                // which skips them silently.
                val obj = array.optJSONObject(i)?.takeIf { it != JSONObject.NULL } ?: continue
                val parsed = try {
                    (parser.value as Deserializer).deserialize(reporter, obj) ?: continue
                } catch (e: Exception) {
                    reporter.logger.logError(ParsingErrors.elementDependencyFailed(array, key, i, e))
                    continue
                }

                (result.add(parsed))
            }

            return result
        }

        /**
         * Parses like readObjectList, then runs the list validator on the elements that survived.
         * Unlike readObjectList, an empty array is still validated, so a validator that requires
         * elements makes this return null.
         */
        fun readListValidated(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            parser: Lazy<*>,
            listValidator: ListValidator,
        ): List<Any>? {
            // Returns the list when the validator accepts it. Otherwise it returns null after
            // logging an invalid value when the list is rejected, or a type mismatch when the
            // validator throws ClassCastException.
            fun checkList(json: JSONObject, key: String, list: List<Any>): List<Any>? {
                try {
                    if (!listValidator.isValid(list)) {
                        reporter.logger.logError(
                            ParsingErrors.invalidValue(
                                json,
                                key,
                                list,
                            ),
                        )
                        return null
                    }
                } catch (e: ClassCastException) {
                    reporter.logger.logError(
                        ParsingErrors.typeMismatch(
                            json,
                            key,
                            list,
                        ),
                    )
                    return null
                }
                return list
            }

            val array = json.optJSONArray(key) ?: return null
            val size = array.length()
            if (size == 0) {
                val result: List<Any> = Collections.emptyList()
                return checkList(json, key, result)
            }

            val result = ArrayList<Any>(size)
            for (i in 0 until size) {
                val obj = array.optJSONObject(i)?.takeIf { it != JSONObject.NULL } ?: continue
                val parsed = try {
                    (parser.value as Deserializer).deserialize(reporter, obj) ?: continue
                } catch (e: Exception) {
                    reporter.logger.logError(ParsingErrors.elementDependencyFailed(array, key, i, e))
                    continue
                }

                result.add(parsed)
            }

            return checkList(json, key, result)
        }

        /**
         * Maps raw array elements rather than nested objects. JSON nulls are skipped, each element
         * goes through transform, and null results are dropped silently. Element failures are
         * logged with their index and skipped, while a failed check of the whole list discards it
         * and returns null.
         */
        inline fun <T : Any, O : Any> readMappedList(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            transform: (O) -> T?,
            listValidator: ListValidator,
        ): List<T>? {
            val array = json.optJSONArray(key) ?: return null
            val size = array.length()
            if (size == 0) {
                val result: List<T> = Collections.emptyList()
                try {
                    if (!listValidator.isValid(result)) {
                        reporter.logger.logError(
                            ParsingErrors.invalidValue(
                                json,
                                key,
                                result,
                            ),
                        )
                        return null
                    }
                } catch (e: ClassCastException) {
                    reporter.logger.logError(
                        ParsingErrors.typeMismatch(
                            json,
                            key,
                            result,
                        ),
                    )
                    return null
                }
                return result
            }

            val result = ArrayList<T>(size)
            for (i in 0 until size) {
                // opt keeps any element type, so strings and numbers reach transform here, unlike
                // in the optJSONObject-based loops.
                val raw = array.opt(i)?.takeIf { it != JSONObject.NULL } ?: continue
                // A ClassCastException from the cast to O or from inside transform is reported as
                // an element type mismatch; any other exception is reported as an element resolve
                // failure.
                val transformed = try {
                    transform(raw as O) ?: continue
                } catch (e: ClassCastException) {
                    reporter.logger.logError(ParsingErrors.elementTypeMismatch(array, key, i, raw))
                    continue
                } catch (e: Exception) {
                    reporter.logger.logError(ParsingErrors.elementResolveFailed(array, key, i, raw, e))
                    continue
                }

                result.add(transformed)
            }

            // The validator sees only the surviving elements. For example, elements [1, null, "x"]
            // where transform throws ClassCastException on "x" leave [1], after logging a mismatch
            // at index 2.
            try {
                if (!listValidator.isValid(result)) {
                    reporter.logger.logError(
                        ParsingErrors.invalidValue(
                            json,
                            key,
                            result,
                        ),
                    )
                    return null
                }
            } catch (e: ClassCastException) {
                reporter.logger.logError(
                    ParsingErrors.typeMismatch(
                        json,
                        key,
                        result,
                    ),
                )
                return null
            }

            return result
        }

        /**
         * Looks up the static registerWith(FlutterEngine) method by reflection and invokes it with
         * a null receiver. Any failure, such as a missing method or an exception thrown during
         * registration, is logged under one tag and swallowed, so engine setup continues without
         * the plugins.
         */
        fun registerGeneratedPlugins(engine: FlutterEngine) {
            try {
                GeneratedPluginRegistrant::class.java
                    .getDeclaredMethod("registerWith", FlutterEngine::class.java)
                    .invoke(null, engine)
            } catch (e: Exception) {
                Log.e(
                    "GeneratedPluginsRegister",
                    "Tried to automatically register plugins with FlutterEngine ($engine) but could not find or invoke the GeneratedPluginRegistrant.",
                )
                Log.e("GeneratedPluginsRegister", "Received exception while registering", e)
            }
        }

        /**
         * An unset property, or one the security manager refuses to read, returns defaultValue
         * without a range check. A set value must parse as a Long and lie within
         * minValue..maxValue inclusive; otherwise error throws IllegalStateException naming the
         * property.
         */
        fun getLongSystemProperty(defaultValue: Long, minValue: Long, maxValue: Long, name: String): Long {
            val value = try {
                System.getProperty(name)
            } catch (e: SecurityException) {
                null
            } ?: return defaultValue
            // For example, "abc" fails here, while "0" parses and then fails the range check when
            // minValue is 1.
            val parsed = value.toLongOrNull()
            if (parsed == null) {
                error("System property '$name' has unrecognized value '$value'")
            }
            if (parsed in minValue..maxValue) {
                return parsed
            }
            error("System property '$name' should be in range $minValue..$maxValue, but is '$parsed'")
        }

        // The flag 8 selects Int.MAX_VALUE as the upper bound.
        fun getIntSystemProperty(defaultValue: Int, flags: Int, name: String): Int {
            // The lower bound is always 1. For example, the value "3000000" is accepted when flags
            // contains 8 but rejected with flags 0, because it exceeds 2097150. toInt cannot
            // overflow, since both upper bounds fit in an Int.
            return getLongSystemProperty(
                defaultValue.toLong(),
                1,
                if ((flags and 8) != 0) Int.MAX_VALUE.toLong() else 2097150,
                name,
            ).toInt()
        }

        /**
         * Hands a message naming the NaN or infinite value to JsonLexer.fail; the value itself
         * appears only in the message text.
         */
        fun failOnNonFiniteValue(lexer: JsonLexer, value: Number) {
            JsonLexer.fail(
                lexer,
                "Unexpected special floating-point value $value. By default, non-finite floating point values are prohibited because they do not conform JSON specification",
                0,
                2,
            )
        }

        /**
         * Walks every key of the PV list and converts entries that are EcuDataPv or EcuCodeItem
         * into string-keyed maps, in key-iteration order; other entries are left out. Each entry
         * is handled inside its own try, so an exception while converting one entry is swallowed
         * and the loop moves on to the next key.
         */
        fun pvListToMaps(list: PvList): ArrayList<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            val iterator = list.keys.iterator()
            while (iterator.hasNext()) {
                try {
                    val key = iterator.next()
                    if (key == 0) {
                        continue
                    }
                    val item = list.get(key)
                    // The EcuDataPv check comes first and continues, so each item is converted at
                    // most once.
                    if (item is EcuDataPv) {
                        result.add(item.toValueMap())
                        continue
                    }
                    if (item is EcuCodeItem) {
                        result.add(item.toCodeMap())
                    }
                } catch (e: Exception) {
                }
            }
            return result
        }

        /**
         * Produces the keys of toValueMap except minValue and maxValue. id and name both come from
         * field 0, and value and formattedValue from field 2. A missing field becomes null through
         * the safe call, and format and units are fixed to "%s" and an empty string.
         */
        fun EcuCodeItem.toCodeMap(): Map<String, String?> {
            return mapOf(
                "id" to get(0)?.toString(),
                "name" to get(0)?.toString(),
                "description" to get(1)?.toString(),
                "value" to get(2)?.toString(),
                "formattedValue" to get(2)?.toString(),
                "format" to "%s",
                "units" to "",
            )
        }

        /**
         * Reads fields by index and by named attribute. The index reads use toString without a
         * safe call, so an absent field shows up as the text "null" rather than a null value.
         * minValue, maxValue, format and units keep their original objects.
         */
        fun EcuDataPv.toValueMap(): Map<String, Any?> {
            val id = "id" to get(0).toString()
            val mnemonic: Any? = get("MNEMONIC")
            val name = "name" to mnemonic.toString()
            val description = "description" to get(2).toString()
            val minValue = "minValue" to get("MIN")
            val maxValue = "maxValue" to get("MAX")
            val value = "value" to get(3).toString()
            val rawValue = get(3)
            // The conversion is used only when CNV_ID holds an Array of Conversion. It is then
            // indexed by the global EcuDataItem.cnvSystem setting.
            val conversions = get("CNV_ID")
            var formattedValue: String? = null
            // Any failure here is swallowed and leaves formattedValue null. Examples are an index
            // outside the array, a raw value that is not a Number, or a FMT that is not a String.
            try {
                // Format through the conversion of the active unit system when one is set.
                if (conversions is Array<*> && conversions.isArrayOf<Conversion>()) {
                    val cnvSystem = EcuDataItem.cnvSystem
                    if (conversions[cnvSystem] != null) {
                        val conversion = conversions[cnvSystem] as Conversion
                        formattedValue = conversion.physToPhysFmtString(rawValue as Number, get("FMT") as String)
                    }
                }
            } catch (e: Exception) {
            }
            // When no conversion produced text, formattedValue falls back to the raw value's
            // toString, so that entry is never null in the map.
            return mapOf(
                id,
                name,
                description,
                minValue,
                maxValue,
                value,
                "formattedValue" to (formattedValue ?: rawValue.toString()),
                "format" to get("FMT"),
                "units" to get(4),
            )
        }

        /**
         * Recursively walks the cause chain, so a TransactionTooLargeException wrapped at any
         * depth is detected; a chain that ends without one yields false.
         */
        fun isTransactionTooLarge(e: Throwable): Boolean {
            return e is TransactionTooLargeException || e.cause?.let { isTransactionTooLarge(it) } == true
        }

        /**
         * Strict counterpart of readObject. A missing key or non-object value throws missingValue,
         * and any exception from the parser, including a failed cast to Deserializer, is rethrown
         * wrapped as a dependency failure. A null result throws invalidValue with a null value,
         * and the reporter is only passed through to the deserializer.
         */
        fun requireObject(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            parser: Lazy<*>,
        ): Any {
            val obj = json.optJSONObject(key) ?: throw ParsingErrors.missingValue(key, json)
            val parsed: Any? = try {
                (parser.value as Deserializer).deserialize(
                    reporter,
                    obj,
                )
            } catch (e: Exception) {
                throw ParsingErrors.dependencyFailed(
                    json,
                    key,
                    e,
                )
            }

            return parsed ?: throw ParsingErrors.invalidValue(
                json,
                key,
                null,
            )
        }

        /**
         * Throws instead of logging. ClassCastException is caught first, so a wrong value type is
         * reported as a type mismatch rather than the generic resolve failure. A transform
         * returning null becomes an invalid-value error; for example, transform { it as String }
         * on a numeric field throws typeMismatch carrying that number.
         */
        inline fun <T : Any> requireValue(
            json: JSONObject,
            key: String,
            transform: (Any) -> T?,
        ): T {
            val rawValue = optValue(key, json) ?: throw ParsingErrors.missingValue(key, json)
            val transformed = try {
                transform(rawValue)
            } catch (e: ClassCastException) {
                throw ParsingErrors.typeMismatch(json, key, rawValue)
            } catch (e: Exception) {
                throw ParsingErrors.resolveFailed(json, key, rawValue, e)
            }
            return transformed ?: throw ParsingErrors.invalidValue(json, key, rawValue)
        }

        /**
         * Runs transform first and then validates the transformed result, unlike readValidated,
         * which validates the raw value. Errors raised after the transform carry the converted
         * value rather than the value as it appeared in the JSON.
         */
        inline fun <T : Any, O> requireValidated(
            json: JSONObject,
            key: String,
            transform: (O) -> T?,
            validator: ValueValidator,
        ): T {
            val rawValue = optValue(key, json) ?: throw ParsingErrors.missingValue(key, json)
            val transformed = try {
                transform(rawValue as O)
            } catch (e: ClassCastException) {
                throw ParsingErrors.typeMismatch(json, key, rawValue)
            } catch (e: Exception) {
                throw ParsingErrors.resolveFailed(json, key, rawValue, e)
            }
            if (transformed == null) throw ParsingErrors.invalidValue(json, key, rawValue)
            val validationSucceed = try {
                validator.isValid(transformed)
            } catch (e: ClassCastException) {
                throw ParsingErrors.typeMismatch(json, key, transformed)
            }
            if (!validationSucceed) throw ParsingErrors.invalidValue(json, key, transformed)
            return transformed
        }

        /**
         * A missing array throws missingValue. Element failures are logged and skipped as in
         * readListValidated, and only the final whole-list validation of a non-empty array throws.
         * Elements that deserialize to null are dropped without a log entry, so validation sees
         * only the survivors.
         */
        fun requireList(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            parser: Lazy<*>,
            listValidator: ListValidator,
        ): List<Any> {
            val array = json.optJSONArray(key) ?: throw ParsingErrors.missingValue(key, json)
            val size = array.length()
            if (size == 0) {
                val result: List<Any> = Collections.emptyList()
                try {
                    if (!listValidator.isValid(result)) {
                        reporter.logger.logError(
                            ParsingErrors.invalidValue(
                                json,
                                key,
                                result,
                            ),
                        )
                    }
                } catch (e: ClassCastException) {
                    reporter.logger.logError(
                        ParsingErrors.typeMismatch(
                            json,
                            key,
                            result,
                        ),
                    )
                }
                return result
            }

            val result = ArrayList<Any>(size)
            for (i in 0 until size) {
                val obj = array.optJSONObject(i)?.takeIf { it != JSONObject.NULL } ?: continue
                val parsed = try {
                    (parser.value as Deserializer).deserialize(
                        reporter,
                        obj,
                    ) ?: continue
                } catch (e: Exception) {
                    reporter.logger.logError(
                        ParsingErrors.elementDependencyFailed(
                            array,
                            key,
                            i,
                            e,
                        ),
                    )
                    continue
                }

                result.add(parsed)
            }

            val validationSucceed = try {
                listValidator.isValid(result)
            } catch (e: ClassCastException) {
                throw ParsingErrors.typeMismatch(json, key, result)
            }
            if (!validationSucceed) throw ParsingErrors.invalidValue(json, key, result)
            return result
        }

        /**
         * Only the presence of the array is required; elements are filtered as in readObjectList
         * and no validator runs. An array whose elements all fail therefore still returns an empty
         * list rather than throwing.
         */
        fun requireObjectList(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            parser: Lazy<*>,
        ): List<Any> {
            val array = json.optJSONArray(key) ?: throw ParsingErrors.missingValue(key, json)
            val size = array.length()
            if (size == 0) return Collections.emptyList()

            val result = ArrayList<Any>(size)
            for (i in 0 until size) {
                val obj = array.optJSONObject(i)?.takeIf { it != JSONObject.NULL } ?: continue
                val parsed = try {
                    (parser.value as Deserializer).deserialize(
                        reporter,
                        obj,
                    ) ?: continue
                } catch (e: Exception) {
                    reporter.logger.logError(
                        ParsingErrors.elementDependencyFailed(
                            array,
                            key,
                            i,
                            e,
                        ),
                    )
                    continue
                }

                (result.add(parsed))
            }

            return result
        }

        // Returns the value for the key, treating JSONObject.NULL as absent.
        fun optValue(key: String, json: JSONObject): Any? {
            // opt returns null for a missing key, so absence and JSON null come back alike. The
            // scalar read and require helpers rely on this to report both as missing.
            val value = json.opt(key)
            return if (value === JSONObject.NULL) null else value
        }

        /**
         * A null Boolean selects NullValue instead of a literal; either one is passed to
         * putElement under the key.
         */
        fun JsonObjectWriter.putBoolean(key: String, value: Boolean?) {
            putElement(
                if (value == null) NullValue else LiteralValue(value, false, null),
                key,
            )
        }

        /**
         * Null handling is left to JsonValues.numberValue; the result always goes to putElement.
         */
        fun JsonObjectWriter.putNumber(key: String, value: Number?) {
            putElement(JsonValues.numberValue(value), key)
        }

        /**
         * Null handling is left to JsonValues.stringValue, mirroring putNumber.
         */
        fun JsonObjectWriter.putString(key: String, value: String?) {
            putElement(JsonValues.stringValue(value), key)
        }

        /**
         * Empty strings are skipped, so this call never adds a key with an empty value and leaves
         * any existing entry for the key untouched in that case.
         */
        fun <K> HashMap<K, String>.putIfNotEmpty(key: K, value: String) {
            if (value.length > 0) put(key, value)
        }

        /**
         * Builds a fresh nested writer, lets block fill it and stores the built result under key,
         * so nested fields never land in the outer writer.
         */
        fun JsonObjectWriter.putObject(key: String, block: JsonObjectWriter.() -> Unit) {
            putElement(
                JsonObjectWriter().apply(block).build(),
                key,
            )
        }

        /**
         * Null values are skipped, so the key stays absent. A JSONException from put, which
         * org.json raises for example for NaN or infinite numbers, is logged instead of thrown.
         */
        fun putValue(reporter: ParsingContext, json: JSONObject, key: String, value: Any?) {
            if (value != null) {
                try {
                    json.put(key, value)
                } catch (e: JSONException) {
                    reporter.logger.logError(e)
                }
            }
        }

        /**
         * Forces the lazy encoder only when value is non-null and stores the serializer's output
         * under key. Only JSONException is caught, so a failed cast to Serializer or an exception
         * inside serialize reaches the caller.
         */
        fun <T> putEncoded(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            value: T?,
            encoder: Lazy<*>,
        ) {
            if (value != null) {
                try {
                    json.put(key, (encoder.value as Serializer).serialize(reporter, value))
                } catch (e: JSONException) {
                    reporter.logger.logError(e)
                }
            }
        }

        /**
         * transform runs only on non-null values and its result is put directly. A null result
         * therefore removes any existing mapping for key, as JSONObject.put does with null.
         */
        fun <O : Any, T> putMapped(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            value: O?,
            transform: (O) -> T?,
        ) {
            if (value != null) {
                try {
                    json.put(key, transform(value))
                } catch (e: JSONException) {
                    reporter.logger.logError(e)
                }
            }
        }

        /**
         * A null or empty list writes nothing, so the key stays absent rather than holding an
         * empty array. Items are serialized in order into a fresh JSONArray, and only the final
         * put is guarded, so serializer failures propagate.
         */
        fun <T> putList(
            reporter: ParsingContext,
            json: JSONObject,
            key: String,
            list: List<T>?,
            encoder: Lazy<*>,
        ) {
            if (list.isNullOrEmpty()) return
            val array = JSONArray()
            for (item in list) {
                array.put((encoder.value as Serializer).serialize(reporter, item))
            }
            try {
                json.put(key, array)
            } catch (e: JSONException) {
                reporter.logger.logError(e)
            }
        }

        /**
         * Same shape as putList, but with the fixed key "transition_triggers" and a plain
         * transform in place of a lazily loaded serializer.
         */
        fun <O> putTransitionTriggers(
            reporter: ParsingContext,
            json: JSONObject,
            list: List<O>?,
            transform: (O) -> Any?,
        ) {
            if (list.isNullOrEmpty()) return
            val array = JSONArray()
            for (item in list) {
                array.put(transform(item))
            }
            try {
                json.put("transition_triggers", array)
            } catch (e: JSONException) {
                reporter.logger.logError(e)
            }
        }

        /**
         * Builds, but does not throw, an encoding error. The output is abbreviated with position
         * -1, so for outputs of 200 characters or more only the last 60 characters appear.
         */
        fun nonFiniteError(specialValue: Number, output: String) = JsonEncodingError(
            "Unexpected special floating-point value $specialValue. By default, non-finite floating point values are prohibited because they do not conform JSON specification. " +
                "It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\n" +
                "Current output: ${abbreviate(output, -1)}",
        )

        /**
         * Same text as nonFiniteError plus the offending key, returned as a plain String rather
         * than an error object.
         */
        fun nonFiniteMessage(specialValue: Number, key: String, output: String) = "Unexpected special floating-point value $specialValue " +
            "with key $key. By default, non-finite floating point values are prohibited because they do not conform JSON specification. " +
            "It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\n" +
            "Current output: ${abbreviate(output, -1)}"

        /**
         * Describes a map key whose descriptor kind is neither primitive nor enum. The message
         * reads serialName and kind from the descriptor.
         */
        fun mapKeyError(keyDescriptor: SerialDescriptor): JsonEncodingError {
            return JsonEncodingError(
                "Value of type '${keyDescriptor.serialName}' can't be used in JSON as a key in the map. " +
                    "It should have either primitive or enum kind, but its kind is '${keyDescriptor.kind}'.\n" +
                    "Use 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to [key1, value1, key2, value2,...] arrays.",
            )
        }

        /**
         * Appends the input, abbreviated around position, to the message and delegates to
         * tokenError. A position of -1 therefore shows the tail of the input and drops the offset
         * prefix.
         */
        fun jsonError(position: Int, input: CharSequence, message: String) = tokenError(position, "$message\nJSON input: ${abbreviate(input, position)}")

        /**
         * A negative position omits the offset prefix. For example, position 12 with message "x"
         * gives "Unexpected JSON token at offset 12: x".
         */
        fun tokenError(position: Int, message: String) = JsonDecodingError(if (position >= 0) "Unexpected JSON token at offset $position: $message" else message)

        /**
         * Invokes the completion action with the flow's termination cause. If the action throws,
         * the original cause is attached as suppressed so neither failure is lost, and the
         * action's exception is rethrown. The identity check matters because
         * Throwable.addSuppressed throws IllegalArgumentException when given the same instance.
         */
        suspend fun runCompletionAction(
            collector: FlowCollector<*>,
            action: suspend FlowCollector<*>.(Throwable?) -> Unit,
            cause: Throwable?,
        ) {
            try {
                action(collector, cause)
            } catch (e: Throwable) {
                if (cause != null && cause !== e) {
                    e.addSuppressed(cause)
                }
                throw e
            }
        }

        /**
         * Strings shorter than 200 characters come back unchanged. With a position, up to 30
         * characters on each side are kept; for example, position 100 in a 500-character input
         * gives "....." plus characters 70 to 129 plus ".....". With position -1, the last 60
         * characters are kept after a leading ellipsis.
         */
        fun abbreviate(s: CharSequence, position: Int): CharSequence = if (s.length < 200) {
            s
        } else if (position != -1) {
            val ellipsis = "....."
            var begin = position - 30
            var end = position + 30
            // prefix and suffix are chosen before clamping, so a window that reaches the start or
            // end of the input gets no ellipsis on that side.
            val prefix = if (begin <= 0) "" else ellipsis
            val suffix = if (end >= s.length) "" else ellipsis
            buildString {
                append(prefix)
                if (begin < 0) begin = 0
                if (end > s.length) end = s.length
                append((s.substring(begin, end)))
                append(suffix)
            }
        } else {
            "....." + s.subSequence(s.length - 60, s.length).toString()
        }

        /**
         * Produces a C-style escaped form of the bytes. Common control characters, backslash and
         * both quote characters get named escapes, and printable ASCII is copied as is. Every
         * other byte becomes a backslash plus three octal digits.
         */
        fun escapeBytes(bs: ByteString) = buildString {
            for (i in 0 until bs.size()) {
                // byteAt returns a signed byte, so values above 0x7f become negative Ints here.
                // The masks below still yield the right octal digits: 0xff arrives as -1 and is
                // written as \377, and 0x01 as \001.
                val b = bs.byteAt(i).toInt()
                when (b) {
                    // Java does not recognize \a or \v, apparently.
                    0x07 -> append("\\a")
                    '\b'.code -> append("\\b")
                    0x0c -> append("\\f")
                    '\n'.code -> append("\\n")
                    '\r'.code -> append("\\r")
                    '\t'.code -> append("\\t")
                    0x0b -> append("\\v")
                    '\\'.code -> append("\\\\")
                    '\''.code -> append("\\\'")
                    '\"'.code -> append("\\\"")
                    else -> {
                        if (b >= 0x20 && b <= 0x7e) {
                            append(b.toChar())
                        } else {
                            append('\\')
                            append(((b ushr 6) and 0x3).digitToChar())
                            append(((b ushr 3) and 0x7).digitToChar())
                            append(((b ushr 0) and 0x7).digitToChar())
                        }
                    }
                }
            }
        }

        /**
         * Characters with codes below 126 are classified through the CharTokens.charToToken table.
         * Every other character, including code 126 itself, maps to CharTokens.OTHER.
         */
        fun charToByte(c: Char): Byte {
            return (if (c < 126.toChar()) CharTokens.charToToken[c.code] else CharTokens.OTHER)
        }

        /**
         * Throws NullPointerException carrying message when value is null and does nothing
         * otherwise. It has no contract, so callers get no smart cast from it.
         */
        fun nonNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }
    }

    /**
     * Forwards the component container to AnalyticsConnectorRegistrar.zza and returns its result
     * unchanged.
     */
    override fun create(container: ComponentContainer): Any? = AnalyticsConnectorRegistrar.zza(container)

    override fun logEvent(bundle: Bundle?) {
        // The bundle is ignored, and the message is only emitted when the debug
        // level is loggable for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    /**
     * Only kind 13 has a custom label. Every other kind, including the kind 3 of INSTANCE, uses
     * the default Object representation.
     */
    override fun toString(): String {
        return when (this.kind) {
            13 -> "SharingStarted.Lazily"
            else -> super.toString()
        }
    }

    /**
     * Wall-clock time in milliseconds since the epoch, so it can jump when the device clock
     * changes.
     */
    fun now(): Long = System.currentTimeMillis()

    // Collapses repeating cycles of frames, copying at most a limited number of repeats.
    override fun trimStackTrace(
        elements: Array<StackTraceElement?>,
    ): Array<StackTraceElement?> {
        // recorded maps each frame to the index where it was last seen. A frame seen again marks a
        // candidate cycle whose length is the distance between the two indices.
        val recorded: HashMap<StackTraceElement?, Int> = HashMap()
        val regularFrames: Array<StackTraceElement?> = arrayOfNulls<StackTraceElement>(elements.size)
        var regularFramesSize = 0
        var repeatIters = 0
        var i = 0
        while (i < elements.size) {
            val firstIdx = recorded.get(elements[i])
            if (firstIdx != null) {
                val cycleLen = i - firstIdx
                // The candidate counts only when the whole next cycle fits in the array and
                // matches the previous one frame by frame; otherwise the frame is treated as
                // ordinary.
                if (i + cycleLen <= elements.size) {
                    var isRepeating = true
                    for (j in 0..<cycleLen) {
                        if (elements[firstIdx + j] != elements[i + j]) {
                            isRepeating = false
                            break
                        }
                    }

                    if (isRepeating) {
                        // Every ordinary frame resets repeatIters to 1, so after a cycle's first
                        // occurrence at most nine more copies are kept and later ones are skipped.
                        // For example, A B repeated twelve times keeps ten A B pairs and drops
                        // two.
                        if (repeatIters < 10) {
                            System.arraycopy(elements, i, regularFrames, regularFramesSize, cycleLen)
                            regularFramesSize += cycleLen
                            repeatIters++
                        }

                        // Only the cycle's first frame is re-recorded, pointing at this newest
                        // copy, so the next check compares against the immediately preceding
                        // repetition.
                        recorded.put(elements[i], i)
                        i += cycleLen
                        continue
                    }
                }
            }

            // Ordinary frames are always copied, which also covers a trailing partial cycle that
            // did not fit.
            regularFrames[regularFramesSize++] = elements[i]
            repeatIters = 1
            recorded.put(elements[i], i)
            ++i
        }

        // When nothing was dropped, the input array itself is returned rather than a copy.
        return if (regularFramesSize < elements.size) regularFrames.copyOfRange(0, regularFramesSize) else elements
    }

    /**
     * Returns a new empty LinkedHashMap on every call, which keeps insertion order.
     */
    override fun construct(): Any {
        return LinkedHashMap<Any?, Any?>()
    }
}
