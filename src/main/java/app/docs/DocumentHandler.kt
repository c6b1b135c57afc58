package app.docs

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import app.file.FileInfo
import app.model2.JournalNote
import documents.DocumentOpener

/**
 * Opens a machine's document the way the documents list opens its own, through [DocumentOpener]: downloaded
 * by its file id from the server's DocumentDownload.ashx, then handed to a viewer app. [loadingLayout] shows
 * while it downloads; without one nothing shows.
 */
class DocumentHandler(private val context: Context, private val loadingLayout: LinearLayout?) {

    fun handle(doc: FileInfo) {
        // DocumentOpener reads the file id from createdAt and the file name from subtitle (DocumentListParser).
        val document = JournalNote().apply {
            createdAt = doc.getFileId().toLong()
            subtitle = doc.getFileName()
        }
        DocumentOpener(context as Activity, loadingLayout ?: LinearLayout(context)).open(document)
    }
}
