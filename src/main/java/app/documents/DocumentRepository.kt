package app.documents

import app.file.FileInfo
import nz.i_2

/**
 * Fetches the documents for one id, in the service's own wrapper type.
 */
interface DocumentRepository {
    fun fetchDocuments(id: Int): i_2<List<FileInfo>>
}
