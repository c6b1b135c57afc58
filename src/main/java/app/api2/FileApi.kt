/*
 * Uploads and downloads files through Retrofit, sending the key in an apiKey header and choosing
 * storage by an integer storageType query. Uploads are multipart and decode to FileInfo2.
 * Downloads return the raw ResponseBody for the caller to read.
 */
package app.api2

import app.fleet2.FileInfo2
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface FileApi {
    @Multipart
    @POST("/ExternalServices/File.asmx/Upload")
    fun uploadFile(
        @Header("apiKey") apiKey: String,
        @Query("storageType") storageType: Int,
        @Part file: MultipartBody.Part
    ): Single<FileInfo2>

    @GET("/ExternalServices/File.asmx/Download")
    fun downloadFile(
        @Header("apiKey") apiKey: String,
        @Query("storageType") storageType: Int,
        @Query("fileKey") fileKey: String
    ): Single<ResponseBody>
}
