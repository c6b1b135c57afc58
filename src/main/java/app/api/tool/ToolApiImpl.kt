/*
 * Implements ToolApi on top of the app.api2.ToolApi client. Each method wraps its arguments in the
 * matching request body and returns the client's Single directly, adding no threading, caching or
 * error mapping. Enum arguments are sent as their value field, file lists go through
 * FileInfo.toDtoList, and links are rebuilt as ToolLinkBody by toLinks. addBeacon also reshapes
 * the UUID before sending it.
 */
package app.api.tool

import app.api2.ToolLinkBody
import app.api2.ToolApi.AssignToUserBody
import app.api2.ToolApi.DeleteToolBody
import app.api2.ToolApi.GetToolBody
import app.api2.ToolApi.GetTelvoRoBody
import app.api2.ToolApi.GetTelvoRoByCodeBody
import app.api2.ToolApi.GetToolUsersBody
import app.api2.ToolApi.GetSolvoTorBody
import app.api2.ToolApi.InstallTelvoRoBody
import app.api2.ToolApi.ReplaceTelvoRoBody
import app.api2.ToolApi.UnassignFromUserBody
import app.api2.ToolApi.UpdateBeaconPositionBody
import app.api2.ToolApi.UpdateToolBody
import app.api2.ToolApi.UpdateToolPositionBody
import app.fleet2.FileInfo
import app.fleet2.Machine
import app.fleet2.ObjectType
import app.fleet2.OperationalState
import app.model3.MachineWithIds
import app.tool.Category
import app.tool.Link
import app.tool.Tool
import app.tool.TelvoRo
import io.reactivex.Single

/**
 * The wrapped client is the only field; the class holds no other state.
 */
class ToolApiImpl(private val apiTool: app.api2.ToolApi) : ToolApi {

    /**
     * Copies only each link's name and url into the request type and keeps list order; an empty
     * list yields an empty list.
     */
    private fun toLinks(links: List<Link>): List<ToolLinkBody> {
        return links.map { ToolLinkBody(it.name, it.url) }
    }

    override fun listTools(): Single<List<TelvoRo>> {
        return apiTool.getIxtaRa()
    }

    override fun listCategories(): Single<List<Category>> {
        return apiTool.getToolCategories()
    }

    override fun listLocations(): Single<List<Tool>> {
        return apiTool.getTools()
    }

    override fun deleteTool(deviceId: Int): Single<Boolean> {
        return apiTool.deleteTool(DeleteToolBody(deviceId))
    }

    override fun updateStock(deviceId: Int, toolId: Int): Single<Boolean> {
        return apiTool.replaceTelvoRo(ReplaceTelvoRoBody(deviceId, toolId))
    }

    override fun updateLocation(
        deviceId: Int,
        positionLatitude: Double,
        positionLongitude: Double,
        positionAccuracy: Double
    ): Single<Boolean> {
        // The coordinates and accuracy go into the body in parameter order; swapping latitude and
        // longitude here would still compile.
        return apiTool.updateToolPosition(
            UpdateToolPositionBody(
                deviceId,
                positionLatitude,
                positionLongitude,
                positionAccuracy
            )
        )
    }

    override fun deleteTools(toolIds: List<Int>): Single<Boolean> {
        return apiTool.assignToUser(AssignToUserBody(toolIds))
    }

    override fun getTool(deviceId: Int): Single<TelvoRo> {
        return apiTool.getTelvoRo(GetTelvoRoBody(deviceId))
    }

    /**
     * Builds a single InstallTelvoRoBody: homeLocationType is sent as its value field, files are
     * converted with FileInfo.toDtoList and links with toLinks, and a null tagDeviceId passes
     * through unchanged.
     */
    override fun createTool(
        deviceId: Int,
        tagDeviceId: Int?,
        manufacturer: String,
        model: String,
        name: String,
        categoryKey: String,
        homeLocationType: ObjectType,
        positionId: Int,
        filesList: List<FileInfo>,
        toolLinks: List<Link>
    ): Single<Boolean> {
        // Argument order must match InstallTelvoRoBody. Several neighbours share the String type,
        // so a swap would compile without error.
        return apiTool.installTelvoRo(
            InstallTelvoRoBody(
                deviceId,
                tagDeviceId,
                manufacturer,
                model,
                name,
                categoryKey,
                homeLocationType.value,
                positionId,
                FileInfo.toDtoList(filesList),
                toLinks(toolLinks)
            )
        )
    }

    override fun listToolLinks(tagId: Int): Single<List<MachineWithIds>> {
        return apiTool.getToolUsers(GetToolUsersBody(tagId))
    }

    override fun addBeacon(
        uuid: String,
        major: Int,
        minor: Int,
        rssi: Int,
        positionLatitude: Double,
        positionLongitude: Double,
        positionAccuracy: Double,
        batteryLevel: Int?
    ): Single<Boolean> {
        // Removes every hyphen, so "0000-1111" is sent as "00001111"; the UUID is not otherwise
        // checked or case-normalised.
        val trimmed = uuid.replace("-", "")
        // All other beacon fields, including a null batteryLevel, pass through unchanged in
        // parameter order.
        return apiTool.updateBeaconPosition(
            UpdateBeaconPositionBody(trimmed, major, minor, rssi, positionLatitude, positionLongitude, positionAccuracy, batteryLevel)
        )
    }

    override fun getToolInfo(toolId: Int): Single<Tool> {
        return apiTool.getTool(GetToolBody(toolId))
    }

    override fun listToolFiles(toolId: Int): Single<List<Machine>> {
        return apiTool.getSolvoTor(GetSolvoTorBody(toolId))
    }

    override fun activateTools(toolIds: List<Int>): Single<Boolean> {
        return apiTool.unassignFromUser(UnassignFromUserBody(toolIds))
    }

    override fun updateTool(
        toolId: Int,
        manufacturer: String,
        model: String,
        name: String,
        categoryKey: String,
        operationalStatus: OperationalState,
        operationalStatusUpdateReason: String,
        homeLocationType: ObjectType,
        positionId: Int,
        carrierId: Int?,
        filesList: List<FileInfo>,
        toolLinks: List<Link>
    ): Single<Boolean> {
        // operationalStatus and homeLocationType are both sent as their value fields, and a null
        // carrierId is passed as is; files and links are converted the same way as in createTool.
        return apiTool.updateTool(
            UpdateToolBody(
                toolId,
                manufacturer,
                model,
                name,
                categoryKey,
                operationalStatus.value,
                operationalStatusUpdateReason,
                homeLocationType.value,
                positionId,
                carrierId,
                FileInfo.toDtoList(filesList),
                toLinks(toolLinks)
            )
        )
    }

    override fun getToolByCode(code: String): Single<TelvoRo> {
        // The code string is sent unchanged, with no trimming or case change.
        return apiTool.getTelvoRoByCode(GetTelvoRoByCodeBody(code))
    }
}
