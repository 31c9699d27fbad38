package bridge

/** An error passed between Dart and the host with its channel code (pigeon's FlutterError). */
class ChannelError(val code: String, message: String?, val details: Any?) : Exception(message)
