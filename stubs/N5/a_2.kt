// Stand-in for DivKit's log severity.
package N5

import android.util.Log

enum class a_2(val priority: Int) {
    ERROR(Log.ERROR),
}
