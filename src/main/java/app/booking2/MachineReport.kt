package app.booking2

import app.fleet2.FileInfo
import java.util.Date
import ww.c_2

open class MachineReport {
    @c_2("ReportDate")
    var reportDate: Date? = null

    @c_2("Address")
    var address: String? = null

    @c_2("Notes")
    var notes: String? = null

    /**
     * machineId starts at -1 rather than null, and files starts as an empty list.
     */
    @c_2("MachineId")
    var machineId: Int? = -1

    @c_2("Files")
    var files: List<FileInfo> = emptyList()
}
