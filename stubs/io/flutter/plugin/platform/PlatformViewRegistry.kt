// Stand-in for Flutter's PlatformViewRegistry.
package io.flutter.plugin.platform

interface PlatformViewRegistry {
    fun registerViewFactory(viewType: String, factory: PlatformViewFactory): Boolean
}
