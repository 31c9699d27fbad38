package app.platform

import N7.p_2

interface PremiumHelperProvider {

    companion object {
        val lazyCodec: p_2 = N7.h_2.b(T6.g_2(3))

        /**
         * getValue triggers creation on first use; the cast throws if the value is not an s7.i.
         */
        fun getCodec(): s7.i = lazyCodec.getValue() as s7.i
    }
}
