/*
 * Exercises the JsonUtils companion helpers against one fixed JSONObject. The read helpers log a
 * failure through a ParsingContext and return null, while the require helpers throw
 * ParsingException instead. The test also covers the write helpers, the error-message builders, a
 * system-property reader and several unrelated helpers on the same class. Every read or write
 * block goes through check. check compares the block's result, or "thrown " plus the exception
 * reason, and then the exact list of reasons logged since the previous check. The context c and
 * the deserializer p are shared by all checks and both feed the one logs list.
 */
package app.json

import android.os.TransactionTooLargeException
import android.util.Log
import androidx.datastore.preferences.protobuf.ByteString
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar.Connector
import com.google.firebase.components.ComponentContainer
import errors.ParsingException
import jsonimpl.JsonLexer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import parsing.Deserializer
import parsing.ParsingContext
import parsing.Serializer

@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {
    /**
     * Reasons recorded by c. check empties this list after each comparison, so a block never sees
     * logs left by an earlier one.
     */
    private val logs = ArrayList<String>()
    /**
     * Records the ParsingException reason when the reported throwable is one, and otherwise its
     * simple class name. This is how writes() comes to expect "JSONException".
     */
    private val c = ParsingContext { logs.add((it as? ParsingException)?.reason ?: it.javaClass.simpleName) }
    /**
     * Throws for any object that has a "bad" key and yields null when "n" is missing or empty. So
     * {"n":"a"} gives "a", {} gives null and {"bad":1} fails.
     */
    private val p = lazyOf(Deserializer { _, o -> if (o.has("bad")) error("bad") else o.optString("n").ifEmpty { null } })
    /**
     * One value per case: an int, a string, an explicit JSON null, a good and a failing nested
     * object, a mixed object list, an empty list and a number list that contains a string and a
     * zero.
     */
    private val j = JSONObject("""{"i":5,"s":"x","nul":null,"o":{"n":"a"},"bo":{"bad":1},"type":1,
        "l":[{"n":"a"},{},2,{"bad":1},{"n":"b"}],"e":[],"nums":[1,"x",0]}""")

    /** Checks the result of [block] (or the reason it threw) and the reasons it logged. */
    private fun check(value: Any?, vararg logged: String, block: JsonUtils.Companion.() -> Any?) {
        // A block that throws ParsingException is compared as "thrown <reason>", so require-helper
        // expectations are strings of that form. Any other exception propagates and fails the
        // test.
        assertEquals(value, try { block(JsonUtils) } catch (e: ParsingException) { "thrown " + e.reason })
        assertEquals(logged.toList(), logs.toList().also { logs.clear() })
    }

    @Test fun readsLogAndRequiresThrow() {
        // The elvis chain stops at the first non-null result. "i" already maps to 5, so the null
        // and missing keys are never read and nothing is logged.
        check(5) { readValue(c, j, "i") { it as Int } ?: readValue(c, j, "nul") { it } ?: readValue(c, j, "no") { it } }
        // Each step returns null and logs one reason. A string cast to Int is a type mismatch, and
        // a throwing mapper is a resolve failure. A mapper that returns null is an invalid value,
        // and readType's String cast fails as a second mismatch.
        check(null, "typeMismatch", "resolveFailed", "invalidValue", "typeMismatch") {
            readValue(c, j, "s") { it as Int } ?: readValue(c, j, "s") { error("x") } ?: readValue(c, j, "i") { null }
                ?: readType(c, j) { it as String }
        }
        // A validator that returns false logs invalidValue and yields null, so the second call,
        // with a passing validator, supplies "x".
        check("x", "invalidValue") { readValidated(c, j, "s") { false } ?: readValidated(c, j, "s") { true } }
        // A deserializer error is logged as dependencyFailed. A missing key returns null without
        // logging, so only one reason appears before "o" resolves to "a".
        check("a", "dependencyFailed") { readObject(c, j, "bo", p) ?: readObject(c, j, "no", p) ?: readObject(c, j, "o", p) }
        // Of the five elements, {} deserializes to null, the number 2 is passed over and {"bad":1}
        // fails. All three are dropped without failing the list, and only the failing one logs.
        check(listOf("a", "b"), "elementDependencyFailed") { readObjectList(c, j, "l", p) }
        check(emptyList<Any>(), "elementDependencyFailed", "invalidValue") {
            // The element failure is logged before the validator sees the two-item list and
            // rejects it. The empty "e" list then passes, so an empty list is a valid result, not
            // null.
            readListValidated(c, j, "l", p) { it.size != 2 } ?: readListValidated(c, j, "e", p) { it.isEmpty() }
        }
        // nums is [1,"x",0]. 1 maps to 10, "x" fails the Int cast and logs elementTypeMismatch,
        // and 0 maps to null and is dropped without a log.
        check(listOf(10), "elementTypeMismatch") { readMappedList(c, j, "nums", { n: Int -> if (n == 0) null else n * 10 }, { true }) }
        // With 1 / n, the zero element throws and logs elementResolveFailed. The false validator
        // then rejects the whole list with invalidValue.
        check(null, "elementTypeMismatch", "elementResolveFailed", "invalidValue") { readMappedList(c, j, "nums", { n: Int -> 1 / n }, { false }) }

        // requireValidated maps 5 to 6 before validating, so the validator sees the mapped value.
        check(listOf(5, 6, "a")) { listOf(requireValue(j, "i") { it as Int }, requireValidated(j, "i", { n: Int -> n + 1 }, { it == 6 }), requireObject(c, j, "o", p)) }
        // An explicit JSON null counts as missing for the require helpers.
        check("thrown missingValue") { requireValue(j, "nul") { it } }
        check("thrown typeMismatch") { requireValue(j, "s") { it as Int } }
        check("thrown invalidValue") { requireValidated(j, "i", { n: Int -> n }, { it == 6 }) }
        check("thrown dependencyFailed") { requireObject(c, j, "bo", p) }
        // For an empty list, a failing validator only logs invalidValue and the empty list is
        // still returned. The next check shows that a non-empty list throws instead.
        check(emptyList<Any>(), "invalidValue") { requireList(c, j, "e", p) { false } }
        // Element failures are logged first, and then the rejected non-empty list throws.
        check("thrown invalidValue", "elementDependencyFailed") { requireList(c, j, "l", p) { false } }
        check(listOf("a", "b"), "elementDependencyFailed") { requireObjectList(c, j, "l", p) }
        check("thrown missingValue") { requireObjectList(c, j, "no", p) }
    }

    @Test fun writes() = with(JsonUtils) {
        val out = JSONObject()
        val enc = lazyOf(Serializer { _, v -> "<$v>" })
        // Only one JSONException is logged, from the NaN put. The expected JSON below shows that
        // the null value, NaN and the empty list all leave no key behind.
        check(Unit, "JSONException") {
            putValue(c, out, "v", 1); putValue(c, out, "null", null); putValue(c, out, "nan", Double.NaN)
            putEncoded(c, out, "enc", 2, enc)
            putMapped(c, out, "map", 3) { it * 2 }
            putList(c, out, "list", listOf(1, 2), enc); putList(c, out, "empty", emptyList<Int>(), enc)
            // putTransitionTriggers maps each item and writes the result under the fixed key
            // "transition_triggers".
            putTransitionTriggers(c, out, listOf("a")) { it.uppercase() }
        }
        assertEquals("""{"v":1,"enc":"<2>","map":6,"list":["<1>","<2>"],"transition_triggers":["A"]}""", out.toString())
        // Unlike putValue, JsonObjectWriter keeps a null boolean as an explicit JSON null.
        // putObject builds the nested object through its block.
        val writer = JsonObjectWriter().apply { putBoolean("b", null); putNumber("n", 1.5); putObject("o") { putBoolean("t", true) } }
        assertEquals("""{"b":null,"n":1.5,"o":{"t":true}}""", writer.build().toString())
        // putIfNotEmpty ignores an empty string instead of overwriting, so "k" keeps "old".
        val map = hashMapOf("k" to "old").apply { putIfNotEmpty("k", ""); putIfNotEmpty("j", "new") }
        assertEquals(mapOf("k" to "old", "j" to "new"), map)
    }

    @Test fun errorTexts() = with(JsonUtils) {
        val long = "0123456789".repeat(50)
        val tail = "....." + long.takeLast(60)
        // abbreviate keeps a window of 30 characters on each side of the offset. For the
        // 500-character string at offset 100 it keeps 70 until 130, with dots on both sides. At
        // offset 10 the start clamps to 0, leaving the first 40 and trailing dots only. Offset -1
        // keeps the last 60 with leading dots, and a short string is returned whole.
        assertEquals(listOf("short", "....." + long.substring(70, 130) + ".....", long.take(40) + ".....", tail),
            listOf(abbreviate("short", 3), abbreviate(long, 100), abbreviate(long, 10), abbreviate(long, -1)).map { "$it" })
        // A negative offset gives tokenError the bare message, without the offset and input lines.
        assertEquals("Unexpected JSON token at offset 2: m\nJSON input: [1]", jsonError(2, "[1]", "m").message)
        assertEquals("m", tokenError(-1, "m").message)
        // nonFiniteError abbreviates its input from the end, matching the offset -1 case.
        assertTrue(nonFiniteError(Double.NaN, long).message!!.endsWith(": $tail") && "Infinity with key k." in nonFiniteMessage(1.0 / 0, "k", ""))
        val keyError = mapKeyError(buildClassSerialDescriptor("Point")).message!!
        assertTrue("type 'Point' can't" in keyError && "kind is 'CLASS'" in keyError)
        // The 4 given to the lexer is the offset reported in the message.
        val e = assertThrows(Exception::class.java) { failOnNonFiniteValue(JsonLexer("[1, NaN]", 4), Double.NaN) }
        assertTrue(e.message!!.startsWith("Unexpected JSON token at offset 4: Unexpected special floating-point value NaN."))
    }

    @Test fun systemProperties() {
        // Sets the property only for non-null values and always clears it afterwards, so each read
        // starts from an unset property. An IllegalStateException is turned into "error".
        fun read(value: String?, flags: Int = 0): Any = try {
            if (value != null) System.setProperty("json.test", value)
            JsonUtils.getIntSystemProperty(7, flags, "json.test")
        } catch (e: IllegalStateException) { "error" } finally { System.clearProperty("json.test") }
        // An unset property gives the default 7 and "5" parses. Zero, a non-number and 3000000 are
        // rejected under flags 0, while flags 8 lets 3000000 through.
        assertEquals(listOf(7, 5, "error", "error", "error", 3000000),
            listOf(read(null), read("5"), read("0"), read("x"), read("3000000"), read("3000000", 8)))
    }

    @Test fun restOfJsonUtils() = with(JsonUtils) {
        fun frame(n: Int) = StackTraceElement("C", "m", "F", n)
        // A 32-frame trace: frame 0, then thirty frames alternating between 1 and 2, then frame 3.
        val trace = arrayOf<StackTraceElement?>(frame(0)) + Array(30) { frame(1 + it % 2) } + frame(3)
        // The first and last frames are kept and the repeated middle is cut to 20, giving 22
        // elements.
        assertEquals(listOf(frame(0)) + List(20) { frame(1 + it % 2) } + frame(3), INSTANCE.trimStackTrace(trace).toList())
        // A 21-element array comes back as the same instance.
        trace.copyOfRange(0, 21).let { assertSame(it, INSTANCE.trimStackTrace(it)) }

        assertEquals("a\\n\\\"\\310\\377\\v", escapeBytes(ByteString(byteArrayOf(97, 10, 34, 200.toByte(), -1, 11))))
        assertEquals(0.toByte(), charToByte('~'))
        assertEquals("m", assertThrows(NullPointerException::class.java) { nonNull(null, "m") }.message)
        // isTransactionTooLarge searches the cause chain. Two levels of wrapping still find the
        // TransactionTooLargeException, and a chain that ends in null does not.
        assertEquals(listOf(true, false), listOf(TransactionTooLargeException(), null).map {
            isTransactionTooLarge(RuntimeException(IllegalStateException(it)))
        })

        val cause = IllegalStateException()
        // When the completion action throws, its exception is the one rethrown, with the original
        // cause attached as suppressed.
        val thrown = assertThrows(RuntimeException::class.java) {
            runBlocking { runCompletionAction(FlowCollector<Any?> {}, { assertSame(cause, it); throw RuntimeException() }, cause) }
        }
        assertArrayEquals(arrayOf(cause), thrown.suppressed)

        // construct yields a new LinkedHashMap on every call.
        assertNotSame(INSTANCE.construct() as LinkedHashMap<*, *>, INSTANCE.construct())
        // Debug logging must be enabled for the tag before logEvent(null) leaves exactly one log
        // entry.
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.DEBUG)
        INSTANCE.logEvent(null)
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size)
        val app = RuntimeEnvironment.getApplication()
        // Answers every lookup with the application object, which create then hands on as the
        // Connector's context.
        val container = object : ComponentContainer { override fun <T> get(type: Class<T>): T? = type.cast(app) }
        assertSame(app, (JsonUtils(1).create(container) as Connector).context)
        // Only constructor argument 13 renders as "SharingStarted.Lazily".
        assertEquals(listOf(true, false), listOf(13, 1).map { JsonUtils(it).toString() == "SharingStarted.Lazily" })
    }
}
