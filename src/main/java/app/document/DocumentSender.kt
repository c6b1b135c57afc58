/*
 * Sends a file by building a DocumentHandler from the context with a null second argument and
 * passing it the file to handle.
 */
package app.document

import android.content.Context
import androidx.fragment.app.Fragment
import app.docs.DocumentHandler
import app.file.FileInfo

class DocumentSender {
    companion object {
        fun sendDocument(context: Context, fragment: Fragment, doc: FileInfo) {
            DocumentHandler(context, null).handle(doc)
        }
    }
}
