package app.api2

import app.model5.Beacon
import app.model5.DriverProfile
import com.google.gson.annotations.SerializedName
import nz.i_2
import retrofit2.http.Body
import retrofit2.http.POST

interface DriverIdentityService {

    /**
     * The leading slash makes Retrofit resolve every path against the host root, discarding any
     * path segment in the base URL.
     */
    @POST("/ExternalServices/DriverIdentity.asmx/GetDriverIdBeacon")
    fun getDriverIdBeacon(@Body body: GetDriverIdBeaconBody): i_2<Beacon>

    data class GetDriverIdBeaconBody(
        @SerializedName("deviceId") val deviceId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/GetAssignedWelsaTro")
    fun getAssignedWelsaTro(@Body body: GetAssignedWelsaTroBody): i_2<List<Beacon>>

    data class GetAssignedWelsaTroBody(
        @SerializedName("userId") val userId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/UnAssignDriverIdBeacon")
    fun unassignDriverIdBeacon(@Body body: UnassignDriverIdBeaconBody): i_2<Boolean>

    /**
     * Takes the same two keys as AssignDriverIdBeaconBody.
     */
    data class UnassignDriverIdBeaconBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("userId") val userId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/AssignDriverIdBeacon")
    fun assignDriverIdBeacon(@Body body: AssignDriverIdBeaconBody): i_2<Boolean>

    data class AssignDriverIdBeaconBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("userId") val userId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/GetUsers")
    fun getUsers(@Body body: GetUsersBody): i_2<List<DriverProfile>>

    /**
     * Gson omits null fields by default, so a null companyId posts an empty object unless
     * serializeNulls is enabled.
     */
    data class GetUsersBody(
        @SerializedName("companyId") val companyId: Int?
    )
}
