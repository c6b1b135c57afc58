/*
 * Declares the Retrofit contract for logging user actions: one POST to Log.asmx whose body carries
 * a single description string, answered by an RxJava Single of Boolean.
 */
package app.api2

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface LogService {

    // ----------------------------------------------------------------
    // LOG
    // ----------------------------------------------------------------
    @POST("/ExternalServices/Log.asmx/WriteUserAction")
    fun writeUserAction(@Body body: WriteUserActionBody): Single<Boolean>




    data class WriteUserActionBody(
        @SerializedName("actionDescription") val actionDescription: String
    )


}
