// Stand-in for Flutter's FlutterException: an error envelope [code, message, details] as thrown.
package io.flutter.plugin.common

class FlutterException(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)
