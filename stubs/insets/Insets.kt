// Stand-in for window insets (androidx's WindowInsetsCompat) and a listener that applies them.
package insets

import android.view.View

class WindowInsetsState(val left: Int, val top: Int, val right: Int, val bottom: Int)

fun interface InsetsListener {
    fun onApplyInsets(view: View?, insets: WindowInsetsState?): WindowInsetsState?
}
