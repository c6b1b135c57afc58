/*
 * Declares the Retrofit client for a tools web service, where every method is a POST to an
 * absolute path under /ExternalServices/Tools.asmx, so only the scheme and host of the base URL
 * are kept. Each call returns an RxJava Single: Retrofit makes a new HTTP request on every
 * subscription and reports HTTP failures as errors rather than as values. Methods with a parameter
 * send one of the nested classes as the request body. Their @SerializedName keys set the JSON
 * field names, not the Kotlin property names.
 */
package app.api2

import app.fleet2.Machine
import app.model3.MachineWithIds
import app.tool.Category
import app.tool.Tool
import app.tool.TelvoRo
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface ToolApi {

    /**
     * Sends no body, and the reply is parsed into a list of TelvoRo.
     */
    @POST("/ExternalServices/Tools.asmx/GetIxtaRa")
    fun getIxtaRa(): Single<List<TelvoRo>>

    @POST("/ExternalServices/Tools.asmx/GetToolCategories")
    fun getToolCategories(): Single<List<Category>>

    @POST("/ExternalServices/Tools.asmx/GetTools")
    fun getTools(): Single<List<Tool>>

    /**
     * Takes a list of tool ids, so several tools change in one request, and the body names no
     * user.
     */
    @POST("/ExternalServices/Tools.asmx/AssignToUser")
    fun assignToUser(@Body body: AssignToUserBody): Single<Boolean>

    @POST("/ExternalServices/Tools.asmx/UnassignFromUser")
    fun unassignFromUser(@Body body: UnassignFromUserBody): Single<Boolean>

    /**
     * Reports a beacon by its uuid, major and minor values, with its signal strength and a
     * latitude, longitude and accuracy.
     */
    @POST("/ExternalServices/Tools.asmx/UpdateBeaconPosition")
    fun updateBeaconPosition(@Body body: UpdateBeaconPositionBody): Single<Boolean>

    /**
     * Looks up one TelvoRo by a code string, whereas getTelvoRo looks one up by its numeric id.
     */
    @POST("/ExternalServices/Tools.asmx/GetTelvoRoByCode")
    fun getTelvoRoByCode(@Body body: GetTelvoRoByCodeBody): Single<TelvoRo>

    @POST("/ExternalServices/Tools.asmx/UpdateToolPosition")
    fun updateToolPosition(@Body body: UpdateToolPositionBody): Single<Boolean>

    /**
     * Returns MachineWithIds, while GetSolvoTor returns Machine, even though both bodies carry
     * only a companyId.
     */
    @POST("/ExternalServices/Tools.asmx/GetToolUsers")
    fun getToolUsers(@Body body: GetToolUsersBody): Single<List<MachineWithIds>>

    @POST("/ExternalServices/Tools.asmx/InstallTelvoRo")
    fun installTelvoRo(@Body body: InstallTelvoRoBody): Single<Boolean>

    @POST("/ExternalServices/Tools.asmx/GetTool")
    fun getTool(@Body body: GetToolBody): Single<Tool>

    @POST("/ExternalServices/Tools.asmx/UpdateTool")
    fun updateTool(@Body body: UpdateToolBody): Single<Boolean>

    @POST("/ExternalServices/Tools.asmx/ReplaceTelvoRo")
    fun replaceTelvoRo(@Body body: ReplaceTelvoRoBody): Single<Boolean>

    @POST("/ExternalServices/Tools.asmx/GetTelvoRo")
    fun getTelvoRo(@Body body: GetTelvoRoBody): Single<TelvoRo>

    @POST("/ExternalServices/Tools.asmx/GetSolvoTor")
    fun getSolvoTor(@Body body: GetSolvoTorBody): Single<List<Machine>>

    @POST("/ExternalServices/Tools.asmx/DeleteTool")
    fun deleteTool(@Body body: DeleteToolBody): Single<Boolean>

    data class GetTelvoRoByCodeBody(@SerializedName("code") val code: String)

    data class GetTelvoRoBody(@SerializedName("telvoRoId") val telvoRoId: Int)

    data class GetToolBody(@SerializedName("toolId") val toolId: Int)

    /**
     * Every field except responsibleUserId is non-null in Kotlin, so a caller must supply all of
     * them; files and links accept empty lists.
     */
    data class UpdateToolBody(
        @SerializedName("toolId") val toolId: Int,
        @SerializedName("manufacturer") val manufacturer: String,
        @SerializedName("model") val model: String,
        @SerializedName("name") val name: String,
        @SerializedName("categoryKey") val categoryKey: String,
        @SerializedName("operationalStatus") val operationalStatus: Int,
        @SerializedName("operationalStatusUpdateReason") val operationalStatusUpdateReason: String,
        @SerializedName("homeLocationType") val homeLocationType: Int,
        @SerializedName("homeLocationId") val homeLocationId: Int,
        @SerializedName("responsibleUserId") val responsibleUserId: Int?,
        @SerializedName("files") val files: List<FileBody>,
        @SerializedName("links") val links: List<ToolLinkBody>
    )

    /**
     * The Kotlin names latitude, longitude and accuracy are sent under the positionLatitude,
     * positionLongitude and positionAccuracy keys.
     */
    data class UpdateToolPositionBody(
        @SerializedName("toolId") val toolId: Int,
        @SerializedName("positionLatitude") val latitude: Double,
        @SerializedName("positionLongitude") val longitude: Double,
        @SerializedName("positionAccuracy") val accuracy: Double
    )

    /**
     * Uses the same position keys as UpdateToolPositionBody, and batteryLevel is its only nullable
     * field.
     */
    data class UpdateBeaconPositionBody(
        @SerializedName("uuid") val uuid: String,
        @SerializedName("major") val major: Int,
        @SerializedName("minor") val minor: Int,
        @SerializedName("rssi") val rssi: Int,
        @SerializedName("positionLatitude") val latitude: Double,
        @SerializedName("positionLongitude") val longitude: Double,
        @SerializedName("positionAccuracy") val accuracy: Double,
        @SerializedName("batteryLevel") val batteryLevel: Int?
    )

    data class DeleteToolBody(@SerializedName("toolId") val toolId: Int)

    /**
     * Resembles UpdateToolBody but is keyed by telvoRoId, with a nullable companyId and no status
     * or responsible-user fields.
     */
    data class InstallTelvoRoBody(
        @SerializedName("telvoRoId") val telvoRoId: Int,
        @SerializedName("companyId") val companyId: Int?,
        @SerializedName("manufacturer") val manufacturer: String,
        @SerializedName("model") val model: String,
        @SerializedName("name") val name: String,
        @SerializedName("categoryKey") val categoryKey: String,
        @SerializedName("homeLocationType") val homeLocationType: Int,
        @SerializedName("homeLocationId") val homeLocationId: Int,
        @SerializedName("files") val files: List<FileBody>,
        @SerializedName("links") val links: List<ToolLinkBody>
    )

    /**
     * Names both the telvoRoId and the toolId that ReplaceTelvoRo receives.
     */
    data class ReplaceTelvoRoBody(
        @SerializedName("telvoRoId") val telvoRoId: Int,
        @SerializedName("toolId") val toolId: Int
    )

    /**
     * Serialized as an object holding one toolIds array, so listOf(3, 7) becomes
     * {"toolIds":[3,7]}.
     */
    data class AssignToUserBody(@SerializedName("toolIds") val toolIds: List<Int>)

    data class UnassignFromUserBody(@SerializedName("toolIds") val toolIds: List<Int>)

    data class GetToolUsersBody(@SerializedName("companyId") val companyId: Int)

    data class GetSolvoTorBody(@SerializedName("companyId") val companyId: Int)

}
