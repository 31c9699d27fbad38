// Stand-in for Flutter's FlutterFragmentActivity: creates its engine in onCreate and lets the
// subclass configure it; destroys it with the activity. Gives the fragment manager and the
// activity result registry of the androidx activity it extends in Flutter.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import androidx.fragment.app.FragmentManager
import app.json.JsonUtils
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set
    /**
     * This is a FragmentManager of its own, since this is a plain Activity, not the
     * FragmentActivity that Flutter's class extends.
     */
    val supportFragmentManager = FragmentManager()
    val activityResultRegistry = ActivityResultRegistry()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        flutterEngine.platformViewsController.attach(this, flutterEngine.dartExecutor.binaryMessenger)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        JsonUtils.registerGeneratedPlugins(flutterEngine)
    }

    override fun onDestroy() {
        super.onDestroy()
        flutterEngine.destroy()
    }
}
