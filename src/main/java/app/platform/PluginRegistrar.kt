/*
 * The companion's init block runs once, when the companion is first initialized.
 */
package app.platform

class PluginRegistrar {

    companion object {

        init {
            lazy(NativeApiCodecInitializer(1))
        }
    }
}
