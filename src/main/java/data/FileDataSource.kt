package data

import app.api2.FileApi
import app.fleet2.NoteType
import io.reactivex.Single
import okhttp3.ResponseBody

/**
 * The server's file store, read side: downloads a stored file by the key the server gave it. The
 * apiKey header stays empty, so the user code is added to the call as to every other one.
 */
class FileDataSource(private val fileApi: FileApi) {

    fun downloadFile(storageType: NoteType, fileKey: String): Single<ResponseBody> =
        fileApi.downloadFile("", storageType.value, fileKey)
}
