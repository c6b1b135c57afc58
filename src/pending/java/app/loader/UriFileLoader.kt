/*
 * decode returns File(path) only for a non-content Uri with no scheme or the file scheme, a path
 * containing '/', and a non-null UriUtils.getFilePath; anything else yields null.
 */
package app.loader

import android.content.ContentResolver
import android.net.Uri
import app.support.UriUtils
import request.TokenRequestType
import java.io.File

internal class UriFileLoader : ModelLoader<Uri, File> {

    private fun isFileUri(uri: Uri): Boolean {
        return !UriUtils.isContentUri(uri) &&
            (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) &&
            uri.path.orEmpty().contains('/') &&
            UriUtils.getFilePath(uri) != null
    }

    override fun decode(model: Uri, options: TokenRequestType): File? {
        return if (isFileUri(model)) File(model.path!!) else null
    }
}
