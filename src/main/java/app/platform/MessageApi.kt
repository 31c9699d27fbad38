package app.platform

import N7.p_2

class MessageApi(binaryMessenger: h7.a_2.c_2) {
    @JvmField
    val messenger: s7.c_2 = binaryMessenger

    companion object {

        @JvmField
        val messageCodec: p_2 = N7.h_2.b(MessageApiCodecInitializer())
    }
}
