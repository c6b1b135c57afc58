/*
 * Declares Retrofit POST calls to a driver identity web service. Each call sends a Gson-serialized
 * body class declared next to it and returns an RxJava Single, which emits one parsed reply or an
 * error. Beacon lookups go by device id or by user id, and assigning or unassigning links a device
 * to a user.
 */
package app.api2

import app.model5.Beacon
import app.model5.DriverProfile
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface DriverIdentityService {

    @POST("/ExternalServices/DriverIdentity.asmx/GetDriverIdBeacon")
    fun getDriverIdBeacon(@Body body: GetDriverIdBeaconBody): Single<Beacon>

    data class GetDriverIdBeaconBody(
        @SerializedName("deviceId") val deviceId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/GetAssignedWelsaTro")
    fun getAssignedWelsaTro(@Body body: GetAssignedWelsaTroBody): Single<List<Beacon>>

    data class GetAssignedWelsaTroBody(
        @SerializedName("userId") val userId: Int
    )

    /**
     * Unassign and assign send the same deviceId and userId pair, and each emits the service's
     * Boolean reply.
     */
    @POST("/ExternalServices/DriverIdentity.asmx/UnAssignDriverIdBeacon")
    fun unassignDriverIdBeacon(@Body body: UnassignDriverIdBeaconBody): Single<Boolean>

    data class UnassignDriverIdBeaconBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("userId") val userId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/AssignDriverIdBeacon")
    fun assignDriverIdBeacon(@Body body: AssignDriverIdBeaconBody): Single<Boolean>

    data class AssignDriverIdBeaconBody(
        @SerializedName("deviceId") val deviceId: Int,
        @SerializedName("userId") val userId: Int
    )

    @POST("/ExternalServices/DriverIdentity.asmx/GetUsers")
    fun getUsers(@Body body: GetUsersBody): Single<List<DriverProfile>>

    /**
     * A null companyId is allowed in this request.
     */
    data class GetUsersBody(
        @SerializedName("companyId") val companyId: Int?
    )
}
