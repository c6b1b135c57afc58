package app.api2

import b30.a_2
import b30.o
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface PushNotificationService {

    @o("/ExternalServices/PushNotification.asmx/SetPushDeviceToken")
    fun setPushDeviceToken(@a_2 request: SetPushDeviceTokenBody): Single<Boolean>

    @o("/ExternalServices/PushNotification.asmx/RemovePushDeviceToken")
    fun removePushDeviceToken(@a_2 request: RemovePushDeviceTokenBody): Single<Boolean>

    data class SetPushDeviceTokenBody(
        @SerializedName("token") val token: String,
        @SerializedName("tokenType") val tokenType: Int
    )

    /**
     * Removal sends the same token and tokenType pair as setting it, and both calls return only a
     * Boolean.
     */
    data class RemovePushDeviceTokenBody(
        @SerializedName("token") val token: String,
        @SerializedName("tokenType") val tokenType: Int
    )
}
