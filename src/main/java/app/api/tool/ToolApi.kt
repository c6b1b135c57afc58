/*
 * Declares the tool-inventory operations the app can call: listing tools, categories and
 * locations, reading one tool by id or by code, creating, updating and deleting tools, and
 * reporting device and beacon positions. Every call returns an RxJava Single, so nothing runs
 * until it is subscribed, and each subscription yields one result or one error. Write operations
 * report their outcome as a Boolean.
 */
package app.api.tool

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

interface ToolApi {
    fun listTools(): Single<List<TelvoRo>>
    fun listCategories(): Single<List<Category>>
    fun listLocations(): Single<List<Tool>>
    fun deleteTool(deviceId: Int): Single<Boolean>
    fun updateStock(deviceId: Int, toolId: Int): Single<Boolean>
    /**
     * A position is three Doubles, latitude, longitude and accuracy, which share a type, so a
     * swapped pair still compiles.
     */
    fun updateLocation(
        deviceId: Int,
        positionLatitude: Double,
        positionLongitude: Double,
        positionAccuracy: Double
    ): Single<Boolean>

    fun deleteTools(toolIds: List<Int>): Single<Boolean>
    fun getTool(deviceId: Int): Single<TelvoRo>
    /**
     * tagDeviceId is the only nullable argument; files and links are sent together with the tool's
     * fields in one call.
     */
    fun createTool(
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
    ): Single<Boolean>

    fun listToolLinks(tagId: Int): Single<List<MachineWithIds>>
    /**
     * batteryLevel is the only nullable argument; the UUID is passed as a string.
     */
    fun addBeacon(
        uuid: String,
        major: Int,
        minor: Int,
        rssi: Int,
        positionLatitude: Double,
        positionLongitude: Double,
        positionAccuracy: Double,
        batteryLevel: Int?
    ): Single<Boolean>

    fun getToolInfo(toolId: Int): Single<Tool>
    fun listToolFiles(toolId: Int): Single<List<Machine>>
    fun activateTools(toolIds: List<Int>): Single<Boolean>
    fun updateTool(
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
    ): Single<Boolean>

    fun getToolByCode(code: String): Single<TelvoRo>
}
