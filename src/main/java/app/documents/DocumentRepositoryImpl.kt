package app.documents

import app.api2.DocsService
import app.file.FileInfo
import nz.i_2

class DocumentRepositoryImpl(
   private val apiDoc: DocsService
) : DocumentRepository {

    override fun fetchDocuments(id: Int): i_2<List<FileInfo>> {
        // Passes the id straight into the request body, with no mapping or caching.
        return apiDoc.getDocItemsForSpecific(
            DocsService.GetDocItemsForSpecificBody(id)
        )
    }

}
