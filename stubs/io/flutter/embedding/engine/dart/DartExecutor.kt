// Stand-in for Flutter's DartExecutor: here only the holder of the engine's binary messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger: BinaryMessenger = DartMessenger()
}
