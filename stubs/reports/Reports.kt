// Stand-in for Firebase Crashlytics' report types: a report queued for sending (its id and file)
// and a pending call made once the task before it is done.
package reports

import java.io.File

class QueuedReport(private val id: String, private val file: File) {
    fun identifier(): String = id
    fun reportFile(): File = file
}

fun interface PendingReportCall {
    fun call(): Any?
}
