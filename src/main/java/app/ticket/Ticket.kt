/*
 * Gson-mapped work ticket. Gson writes properties by reflection, so those with private setters are
 * read-only to callers after parsing, while status, texts, coordinates, flags and a few ids stay
 * writable. Some properties also accept an alternate JSON key, so payloads that name them
 * differently fill the same property. As a Cleanable, clean() rebuilds reportedByUser from
 * createdByUsrId. It therefore has to run after parsing for the creator id to show up there.
 */
package app.ticket

import app.fleet2.FileInfo
import app.fleet2.Priority
import app.fleet2.WorkOrderStatus
import app.model.Cleanable
import app.model3.MachineWithIds
import com.google.gson.annotations.SerializedName
import java.util.Date

open class Ticket : Cleanable {
    /**
     * The empty companion object gives Ticket.Companion as a receiver for extension functions.
     */
    companion object

    @SerializedName("IsAttested")
    var attested = false
        private set
    @SerializedName("IsEditAllowed")
    var editAllowed = false
    @SerializedName("IsDeleteAllowed")
    private var deleteAllowed = false
    @SerializedName("Hours")
    private var hours = 0f
    /**
     * These have no SerializedName, so under Gson's default naming they map to the keys "flagged"
     * and "remarks".
     */
    var flagged: Boolean = false
    var remarks: String? = null

    @SerializedName("Name")
    var name: String? = null
    @SerializedName("Summary")
    var summary: String? = null
    @SerializedName("Description")
    var description: String? = null
    @SerializedName("DueLocalTime")
    var dueLocalTime: Date? = null
        private set
    @SerializedName("IsDueLocalTimeValid")
    var dueLocalTimeValid = false
        private set
    @SerializedName("CompletedLocalTime")
    var completedLocalTime: Date? = null
        private set
    @SerializedName("PlannedStartLocalTime")
    private var plannedStartLocalTime: Date? = null
    @SerializedName("PlannedEndLocalTime")
    private var plannedEndLocalTime: Date? = null
    @SerializedName("AssignedToMachineId")
    var assignedToMachineId: Int? = null
        private set
    @SerializedName("CreatedByUsrId")
    var createdByUsrId: Int? = null
        private set
    @SerializedName("ReportedByUser")
    var reportedByUser: MachineWithIds? = null
        private set
    @SerializedName("AssignedToUsrId")
    private var assignedToUsrId: Int? = null
    @SerializedName("AssignedToMachineDescription")
    private var assignedToMachineDescription: String? = null
    @SerializedName("ProjectName")
    var projectName: String? = null
        private set
    @SerializedName("CreatedByMachineId")
    private var createdByMachineId = 0
    @SerializedName("CreatedByMachineDescription")
    private var createdByMachineDescription: String? = null

    /**
     * Either "Latitude" or "TargetLatitude" fills this; null means the JSON gave no position.
     */
    @SerializedName(value = "Latitude", alternate = ["TargetLatitude"])
    var latitude: Double? = null
    @SerializedName(value = "Longitude", alternate = ["TargetLongitude"])
    var longitude: Double? = null
    @SerializedName(value = "TargetAddress", alternate = ["Address"])
    var targetAddress: String? = null
        private set
    /**
     * The alternate key "Date" also fills the creation time.
     */
    @SerializedName(value = "CreatedLocalTime", alternate = ["Date"])
    var createdLocalTime: Date? = null
        private set
    @SerializedName("ModifiedLocalTime")
    private var modifiedLocalTime: Date? = null
    /**
     * -1 marks a ticket whose JSON had no TicketId; projectId uses the same default.
     */
    @SerializedName("TicketId")
    var ticketId = -1
    @SerializedName("Priority")
    var priority = Priority.unspecified
        private set
    @SerializedName("Status")
    var status = WorkOrderStatus.unspecified
    @SerializedName("AssignedToUsrList")
    var assignedToUsrList: List<Int> = emptyList()
        private set
    @SerializedName("ProjectId")
    var projectId = -1
        private set
    /**
     * Unlike the other lists, this one is typed nullable, so readers must handle null as well as
     * empty. A missing key leaves it empty.
     */
    @SerializedName("TicketWorks")
    var ticketWorks: List<TicketWork>? = emptyList()
    @SerializedName("TicketFields")
    var ticketFields: List<TicketField> = emptyList()
        private set
    @SerializedName("Files")
    var files: List<FileInfo> = emptyList()
        private set

    // Builds the reporting user from the creator's user id, when one is known.
    override fun clean() {
        // Runs only when a creator id is known; otherwise reportedByUser keeps its parsed value.
        createdByUsrId?.let {
            // A new MachineWithIds replaces any reportedByUser read from the JSON.
            val u = MachineWithIds()
            u.setUserId(it)
            reportedByUser = u
        }
    }
}
