package data

import app.api2.FileApi
import app.fleet2.NoteType
import app.session.Session
import io.reactivex.Single
import okhttp3.ResponseBody

/**
 * Downloads stored files (File.asmx/Download) for the image gallery. The user's code goes in the
 * apiKey header, which UserCodeInterceptor leaves as it is.
 */
class FileDataSource(private val fileApi: FileApi, private val session: Session) {

    fun downloadFile(storageType: NoteType, fileKey: String): Single<ResponseBody> =
        fileApi.downloadFile(session.getCurrentServerUserCode() ?: "", storageType.value, fileKey)
}
