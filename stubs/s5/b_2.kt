// Stand-in for DivKit's internal logger check: whether messages of a severity are logged.
package s5

import N5.a_2
import android.util.Log

object b_2 {
    fun a(severity: a_2): Boolean = Log.isLoggable("Div", severity.priority)
}
