/*
 * Accepts only names beginning with obd_log_; a null name throws.
 */
package app.obd.plugin

import java.io.File
import java.io.FilenameFilter

class ObdLogFilter : FilenameFilter {
    override fun accept(dir: File?, name: String?): Boolean {
        return name!!.startsWith("obd_log_")
    }
}
