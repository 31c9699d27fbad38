package app.platform

class PluginRegistrar {

    companion object {

        init {
            // Runs once, when the companion class is first initialized by the JVM.
            N7.h_2.b(v1.c_2(1))
        }
    }
}
