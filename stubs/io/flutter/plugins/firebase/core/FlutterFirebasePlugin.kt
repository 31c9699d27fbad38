// Stand-in for FlutterFire core's plugin registry: the shared cached thread pool (daemon threads).
package io.flutter.plugins.firebase.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FlutterFirebasePlugin {
    @JvmField
    val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
}
