package app.tool

import app.fleet2.Company2
import app.fleet2.FileInfo
import app.fleet2.OperationalState
import app.geofence.model.GeoPoint
import app.model3.MachineWithIds
import java.util.Date
import ww.c_2

/**
 * toolId stays -1 and files and links stay empty until values are set; those three are never null.
 */
class Tool {
    @c_2("ToolId")
    val toolId: Int = -1
    @c_2("TelvoRo")
    var telvoRo: TelvoRo? = null
    @c_2("Description")
    val description: String? = null
    @c_2("Name")
    val name: String? = null
    @c_2("Model")
    val model: String? = null
    @c_2("Manufacturer")
    val manufacturer: String? = null
    @c_2("Company")
    val company: Company2? = null
    @c_2("Files")
    val files: List<FileInfo> = emptyList()
    @c_2("OperationalStatus")
    val operationalStatus: OperationalState = OperationalState.unspecified
    @c_2("LastOperationalStatusUpdateReason")
    val lastOperationalStatusUpdateReason: String? = null
    @c_2("Category")
    val category: Category? = null
    @c_2("HomeLocation")
    val homeLocation: HomeLocation? = null
    @c_2("ResponsibleUser")
    var responsibleUser: MachineWithIds? = null

    @c_2("Position")
    val position: GeoPoint? = null
    @c_2("LastCommunicationDate")
    val lastCommunicationDate: Date? = null
    @c_2("PositionReportedBy")
    val positionReportedBy: ReportedBy? = null
    @c_2("Links")
    val links: List<Link> = emptyList()

    var active = false
    val locked = false
    var visible = false
    var notes: String? = null
}
