// Stand-in for the stream layer of the OBD-II protocol library (AndrOBD's com.fr3ts0n.prot): writes telegrams to
// an adapter's stream and hands each line it answers, and its ">" prompt, to the message handler.
package com.fr3ts0n.prot

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

fun interface TelegramWriter {
    fun writeTelegram(buffer: CharArray)
}

fun interface TelegramListener {
    fun handleTelegram(buffer: CharArray)
}

class StreamHandler : TelegramWriter, Runnable {
    @Volatile private var input: InputStream? = null
    @Volatile private var output: OutputStream? = null
    @Volatile private var handler: TelegramListener? = null

    fun setStreams(input: InputStream?, output: OutputStream?) {
        this.input = input
        this.output = output
    }

    fun setMessageHandler(handler: TelegramListener?) {
        this.handler = handler
    }

    override fun writeTelegram(buffer: CharArray) {
        val out = output ?: return
        try {
            synchronized(this) {
                out.write((String(buffer) + "\r").toByteArray())
                out.flush()
            }
        } catch (_: IOException) {
        }
    }

    /** Reads until the stream ends or fails. */
    override fun run() {
        val stream = input ?: return
        val line = StringBuilder()
        fun emit(text: String) {
            if (text.isNotBlank()) handler?.handleTelegram(text.toCharArray())
        }
        try {
            while (true) {
                val c = stream.read()
                if (c < 0) break
                when (c.toChar()) {
                    '\r', '\n' -> emit(line.toString()).also { line.clear() }
                    '>' -> {
                        emit(line.toString())
                        line.clear()
                        emit(">")
                    }
                    else -> line.append(c.toChar())
                }
            }
        } catch (_: IOException) {
        }
    }
}
