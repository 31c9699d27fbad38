// Stand-in for kotlinx-serialization-json's internals: lexer failure, the char-to-token table and its exceptions.
package jsonimpl

import app.json.JsonUtils
import kotlinx.serialization.SerializationException

open class JsonDecodingError(message: String) : SerializationException(message)

open class JsonEncodingError(message: String) : SerializationException(message)

class JsonLexer(val source: CharSequence, var currentPosition: Int = 0) {
    companion object {
        /** Throws a decoding error at [position], or at the lexer's position when bit 2 of [defaults] is set. */
        fun fail(lexer: JsonLexer, message: String, position: Int, defaults: Int): Nothing {
            throw JsonUtils.jsonError(if (defaults and 2 != 0) lexer.currentPosition else position, lexer.source, message)
        }
    }
}

object CharTokens {
    const val OTHER: Byte = 0
    const val STRING: Byte = 1
    const val STRING_ESC: Byte = 2
    const val WHITESPACE: Byte = 3
    const val COMMA: Byte = 4
    const val COLON: Byte = 5
    const val BEGIN_OBJ: Byte = 6
    const val END_OBJ: Byte = 7
    const val BEGIN_LIST: Byte = 8
    const val END_LIST: Byte = 9
    const val INVALID: Byte = 127

    val charToToken = ByteArray(126).also { t ->
        for (c in 0 until 0x20) t[c] = INVALID
        for (c in " \t\n\r") t[c.code] = WHITESPACE
        t['"'.code] = STRING
        t['\\'.code] = STRING_ESC
        t[','.code] = COMMA
        t[':'.code] = COLON
        t['{'.code] = BEGIN_OBJ
        t['}'.code] = END_OBJ
        t['['.code] = BEGIN_LIST
        t[']'.code] = END_LIST
    }
}
