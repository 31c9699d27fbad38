/*
 * Turns an event payload's field map into JSON text and writes its bytes to the given stream.
 */
package app.dispatch

import org.json.JSONObject

import payload.EventPayload

import java.io.OutputStream

/** The encoder of event payloads for the transport: a JSON object of the fields, in UTF-8. */
object Encoders {
    fun interface Encoder {
        fun encode(payload: EventPayload, stream: OutputStream)
    }

    /**
     * The whole payload goes out in one write; the stream is neither flushed nor closed here.
     */
    val encoder = Encoder { payload, stream -> stream.write(JSONObject(payload.fields).toString().toByteArray()) }
}
