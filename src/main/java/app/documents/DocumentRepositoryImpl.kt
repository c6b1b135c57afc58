/*
 * Fetches documents by wrapping the id in a DocsService request body and returning the service's
 * Single directly, adding no scheduling or error handling of its own.
 */
package app.documents

import app.api2.DocsService
import app.file.FileInfo
import io.reactivex.Single

class DocumentRepositoryImpl(
   private val apiDoc: DocsService
) : DocumentRepository {

    override fun fetchDocuments(id: Int): Single<List<FileInfo>> {
        return apiDoc.getDocItemsForSpecific(
            DocsService.GetDocItemsForSpecificBody(id)
        )
    }

}
