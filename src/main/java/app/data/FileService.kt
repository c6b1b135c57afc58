package app.data

import app.fleet2.FileInfo2
import app.fleet2.NoteType
import io.reactivex.Single
import java.io.File

/** The server's file store, as FileUploader sends pictures to it. */
interface FileService {

    /**
     * Uploads [file] into the store of [storageType] under [name] / [fileName] with the extension
     * [mimeType]; the answer carries the key the server gave the stored file.
     */
    fun upload(storageType: NoteType, name: String, fileName: String, mimeType: String, file: File): Single<FileInfo2>
}
