/*
 * Declares how to load the FileInfo list for a numeric id as an RxJava Single.
 */
package app.documents

import app.file.FileInfo
import io.reactivex.Single

interface DocumentRepository {
    fun fetchDocuments(id: Int): Single<List<FileInfo>>
}
