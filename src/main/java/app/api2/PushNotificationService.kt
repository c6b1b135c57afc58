/*
 * Retrofit endpoints that register or remove a push device token by POSTing a Gson-serialized
 * token and token type, each emitting a single Boolean.
 */
package app.api2

import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface PushNotificationService {

    @POST("/ExternalServices/PushNotification.asmx/SetPushDeviceToken")
    fun setPushDeviceToken(@Body request: SetPushDeviceTokenBody): Single<Boolean>

    @POST("/ExternalServices/PushNotification.asmx/RemovePushDeviceToken")
    fun removePushDeviceToken(@Body request: RemovePushDeviceTokenBody): Single<Boolean>

    data class SetPushDeviceTokenBody(
        @SerializedName("token") val token: String,
        @SerializedName("tokenType") val tokenType: Int
    )

    /**
     * Has the same fields and JSON names as SetPushDeviceTokenBody, so both calls send the same
     * JSON shape.
     */
    data class RemovePushDeviceTokenBody(
        @SerializedName("token") val token: String,
        @SerializedName("tokenType") val tokenType: Int
    )
}
