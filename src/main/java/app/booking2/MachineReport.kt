/*
 * Base report for a machine, with a date, address, notes and files; maintenance and repair reports
 * reuse it unchanged, and files start empty with machineId at -1.
 */
package app.booking2

import app.fleet2.FileInfo
import java.util.Date
import com.google.gson.annotations.SerializedName

open class MachineReport {
    @SerializedName("ReportDate")
    var reportDate: Date? = null

    @SerializedName("Address")
    var address: String? = null

    @SerializedName("Notes")
    var notes: String? = null

    @SerializedName("MachineId")
    var machineId: Int? = -1

    @SerializedName("Files")
    var files: List<FileInfo> = emptyList()
}
