package datasource

import app.api2.FileApi
import app.fleet2.FileInfo2
import app.fleet2.NoteType
import app.session.Session
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Uploads through FileApi. The apiKey header carries the user code, so UserCodeInterceptor leaves
 * the multipart body as it is instead of rewriting it as a form.
 */
class DataSourceImpl(private val fileApi: FileApi, private val apiCoordinator: Session) : DataSource {

    override fun upload(storageType: NoteType, name: String, fileName: String, mimeType: String, file: File): Single<FileInfo2> {
        val part = MultipartBody.Part.createFormData(name, fileName, file.asRequestBody("image/$mimeType".toMediaType()))
        return fileApi.uploadFile(apiCoordinator.getCurrentServerUserCode().orEmpty(), storageType.value, part)
    }
}
