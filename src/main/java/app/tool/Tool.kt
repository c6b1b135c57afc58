/*
 * Gson-mapped tool that combines identity, description, maker details, company, files, operational
 * status with its last reason, category, home location, responsible user, position with its
 * reporter, and links. It also holds a TelvoRo, which in turn holds a Tool. Lists default to empty
 * and the status enum to unspecified, so missing JSON keys still leave usable values. telvoRo and
 * responsibleUser are var, so they can be replaced after parsing.
 */
package app.tool

import app.fleet2.Company2
import app.fleet2.FileInfo
import app.fleet2.OperationalState
import app.geofence.model.GeoPoint
import app.model3.MachineWithIds
import java.util.Date
import com.google.gson.annotations.SerializedName

class Tool {
    @SerializedName("ToolId")
    val toolId: Int = -1
    @SerializedName("TelvoRo")
    var telvoRo: TelvoRo? = null
    @SerializedName("Description")
    val description: String? = null
    @SerializedName("Name")
    val name: String? = null
    @SerializedName("Model")
    val model: String? = null
    @SerializedName("Manufacturer")
    val manufacturer: String? = null
    @SerializedName("Company")
    val company: Company2? = null
    @SerializedName("Files")
    val files: List<FileInfo> = emptyList()
    @SerializedName("OperationalStatus")
    val operationalStatus: OperationalState = OperationalState.unspecified
    @SerializedName("LastOperationalStatusUpdateReason")
    val lastOperationalStatusUpdateReason: String? = null
    @SerializedName("Category")
    val category: Category? = null
    @SerializedName("HomeLocation")
    val homeLocation: HomeLocation? = null
    @SerializedName("ResponsibleUser")
    var responsibleUser: MachineWithIds? = null

    @SerializedName("Position")
    val position: GeoPoint? = null
    @SerializedName("LastCommunicationDate")
    val lastCommunicationDate: Date? = null
    @SerializedName("PositionReportedBy")
    val positionReportedBy: ReportedBy? = null
    @SerializedName("Links")
    val links: List<Link> = emptyList()

    var active = false
    val locked = false
    var visible = false
    var notes: String? = null
}
