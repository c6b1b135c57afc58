/*
 * Declares one Retrofit call that POSTs a machine id to Docs.asmx and returns, as an RxJava
 * Single, a list of FileInfo items.
 */
package app.api2

import retrofit2.http.Body
import retrofit2.http.POST
import app.file.FileInfo
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface DocsService {

    @POST("/ExternalServices/Docs.asmx/GetDocItemsForSpecific")
    fun getDocItemsForSpecific(@Body body: GetDocItemsForSpecificBody): Single<List<FileInfo>>

    data class GetDocItemsForSpecificBody(
        @SerializedName("machineId")
        val machineId: Int,
    )

}
