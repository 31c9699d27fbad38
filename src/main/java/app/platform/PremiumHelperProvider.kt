package app.platform

import io.flutter.plugin.common.MessageCodec

interface PremiumHelperProvider {

    companion object {
        val lazyCodec: Lazy<Any?> = lazy(PhWrapperCodecInitializer(3))

        /**
         * getValue triggers creation on first use; the cast throws if the value is not a MessageCodec.
         */
        val codec: MessageCodec<Any?> get() = lazyCodec.value as MessageCodec<Any?>
    }
}
