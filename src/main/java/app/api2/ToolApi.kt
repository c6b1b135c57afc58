package app.api2

import app.fleet2.Machine
import app.model3.MachineWithIds
import app.tool.Category
import app.tool.Tool
import app.tool.TelvoRo
import b30.a_2
import b30.o
import nz.i_2
import ww.c_2

/**
 * Every endpoint sits under the same /ExternalServices/Tools.asmx path. The three list getters
 * take no body; every other call takes exactly one body object.
 */
interface ToolApi {

    @o("/ExternalServices/Tools.asmx/GetIxtaRa")
    fun getIxtaRa(): i_2<List<TelvoRo>>

    @o("/ExternalServices/Tools.asmx/GetToolCategories")
    fun getToolCategories(): i_2<List<Category>>

    @o("/ExternalServices/Tools.asmx/GetTools")
    fun getTools(): i_2<List<Tool>>

    /**
     * Takes a list of tool ids, so several tools are assigned in one call. UnassignFromUser
     * mirrors this shape.
     */
    @o("/ExternalServices/Tools.asmx/AssignToUser")
    fun assignToUser(@a_2 body: AssignToUserBody): i_2<Boolean>

    @o("/ExternalServices/Tools.asmx/UnassignFromUser")
    fun unassignFromUser(@a_2 body: UnassignFromUserBody): i_2<Boolean>

    @o("/ExternalServices/Tools.asmx/UpdateBeaconPosition")
    fun updateBeaconPosition(@a_2 body: UpdateBeaconPositionBody): i_2<Boolean>

    @o("/ExternalServices/Tools.asmx/GetTelvoRoByCode")
    fun getTelvoRoByCode(@a_2 body: GetTelvoRoByCodeBody): i_2<TelvoRo>

    @o("/ExternalServices/Tools.asmx/UpdateToolPosition")
    fun updateToolPosition(@a_2 body: UpdateToolPositionBody): i_2<Boolean>

    /**
     * Returns MachineWithIds, while GetSolvoTor returns Machine, even though both bodies carry
     * only a companyId.
     */
    @o("/ExternalServices/Tools.asmx/GetToolUsers")
    fun getToolUsers(@a_2 body: GetToolUsersBody): i_2<List<MachineWithIds>>

    @o("/ExternalServices/Tools.asmx/InstallTelvoRo")
    fun installTelvoRo(@a_2 body: InstallTelvoRoBody): i_2<Boolean>

    @o("/ExternalServices/Tools.asmx/GetTool")
    fun getTool(@a_2 body: GetToolBody): i_2<Tool>

    @o("/ExternalServices/Tools.asmx/UpdateTool")
    fun updateTool(@a_2 body: UpdateToolBody): i_2<Boolean>

    @o("/ExternalServices/Tools.asmx/ReplaceTelvoRo")
    fun replaceTelvoRo(@a_2 body: ReplaceTelvoRoBody): i_2<Boolean>

    @o("/ExternalServices/Tools.asmx/GetTelvoRo")
    fun getTelvoRo(@a_2 body: GetTelvoRoBody): i_2<TelvoRo>

    @o("/ExternalServices/Tools.asmx/GetSolvoTor")
    fun getSolvoTor(@a_2 body: GetSolvoTorBody): i_2<List<Machine>>

    @o("/ExternalServices/Tools.asmx/DeleteTool")
    fun deleteTool(@a_2 body: DeleteToolBody): i_2<Boolean>

    data class GetTelvoRoByCodeBody(@c_2("code") val code: String)

    data class GetTelvoRoBody(@c_2("telvoRoId") val telvoRoId: Int)

    data class GetToolBody(@c_2("toolId") val toolId: Int)

    /**
     * responsibleUserId is the only nullable field. files and links are non-null, so pass an empty
     * list when there are none.
     */
    data class UpdateToolBody(
        @c_2("toolId") val toolId: Int,
        @c_2("manufacturer") val manufacturer: String,
        @c_2("model") val model: String,
        @c_2("name") val name: String,
        @c_2("categoryKey") val categoryKey: String,
        @c_2("operationalStatus") val operationalStatus: Int,
        @c_2("operationalStatusUpdateReason") val operationalStatusUpdateReason: String,
        @c_2("homeLocationType") val homeLocationType: Int,
        @c_2("homeLocationId") val homeLocationId: Int,
        @c_2("responsibleUserId") val responsibleUserId: Int?,
        @c_2("files") val files: List<FileBody>,
        @c_2("links") val links: List<DrameVoBody>
    )

    /**
     * The keys carry a "position" prefix that the property names drop. Keep the key strings
     * unchanged when renaming properties.
     */
    data class UpdateToolPositionBody(
        @c_2("toolId") val toolId: Int,
        @c_2("positionLatitude") val latitude: Double,
        @c_2("positionLongitude") val longitude: Double,
        @c_2("positionAccuracy") val accuracy: Double
    )

    /**
     * batteryLevel is the only nullable field. The position fields use the same keys as
     * UpdateToolPositionBody.
     */
    data class UpdateBeaconPositionBody(
        @c_2("uuid") val uuid: String,
        @c_2("major") val major: Int,
        @c_2("minor") val minor: Int,
        @c_2("rssi") val rssi: Int,
        @c_2("positionLatitude") val latitude: Double,
        @c_2("positionLongitude") val longitude: Double,
        @c_2("positionAccuracy") val accuracy: Double,
        @c_2("batteryLevel") val batteryLevel: Int?
    )

    data class DeleteToolBody(@c_2("toolId") val toolId: Int)

    /**
     * Unlike UpdateToolBody, there are no operational status fields or responsible user here, and
     * companyId may be null.
     */
    data class InstallTelvoRoBody(
        @c_2("telvoRoId") val telvoRoId: Int,
        @c_2("companyId") val companyId: Int?,
        @c_2("manufacturer") val manufacturer: String,
        @c_2("model") val model: String,
        @c_2("name") val name: String,
        @c_2("categoryKey") val categoryKey: String,
        @c_2("homeLocationType") val homeLocationType: Int,
        @c_2("homeLocationId") val homeLocationId: Int,
        @c_2("files") val files: List<FileBody>,
        @c_2("links") val links: List<DrameVoBody>
    )

    data class ReplaceTelvoRoBody(
        @c_2("telvoRoId") val telvoRoId: Int,
        @c_2("toolId") val toolId: Int
    )

    data class AssignToUserBody(@c_2("toolIds") val toolIds: List<Int>)

    data class UnassignFromUserBody(@c_2("toolIds") val toolIds: List<Int>)

    data class GetToolUsersBody(@c_2("companyId") val companyId: Int)

    data class GetSolvoTorBody(@c_2("companyId") val companyId: Int)

}
