/*
 * Builds a file name from a label, a timestamp to the second and an index, with mimeType appended
 * as the extension as given. It returns both the stem and the full name.
 */
package app.format

import app.i18n.formatDate
import java.util.Date

class FileNameCompositor {
    companion object {
        fun buildFileName(functionalityRepresentation: String, mimeType: String, index:Int): FileNameCompositorResult {
            val timeStamp = Date().formatDate("dd_MM_yyyy_HH_mm_ss")
            val name = functionalityRepresentation + '_' + timeStamp
            val fileName = name + "_" + index + "." + mimeType
            return FileNameCompositorResult(name, fileName)
        }
    }
}
