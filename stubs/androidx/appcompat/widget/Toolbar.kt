// Stand-in for appcompat's Toolbar: a view whose menu is rebuilt by n().
package androidx.appcompat.widget

import android.content.Context
import android.widget.FrameLayout

open class Toolbar(context: Context) : FrameLayout(context) {
    /** Invalidates the menu: the bar is laid out again. */
    fun n() = requestLayout()
}
