package app.loader

import android.content.ContentResolver
import android.net.Uri
import request.TokenRequestType

/**
 * Supports [Uri]s with the scheme ([ContentResolver.SCHEME_ANDROID_RESOURCE]) in the form
 * android.resource://package/type/name and maps them to android.resource://package/id.
 */
class AndroidResourceLoader : ModelLoader<Uri, Uri> {

    private fun isAndroidResourceUri(uri: Uri): Boolean {
        return (
            uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
                !uri.authority.isNullOrBlank() &&
                uri.pathSegments.size == 2
            )
    }

    override fun decode(model: Uri, options: TokenRequestType): Uri? {
        if (!isAndroidResourceUri(model)) {
            return null
        }

        // Resolve the type/name path segments to the resource ID.
        val resourceId: Int =
            options.context.packageManager
            .getResourcesForApplication(model.authority.orEmpty())
            .getIdentifier(model.pathSegments[1], model.pathSegments[0], model.authority)
        // getIdentifier returns 0 when no resource matches the type and name, so an unknown name
        // throws instead of producing a URI ending in /0.
        if (resourceId == 0) {
            throw IllegalStateException("Invalid android.resource URI: $model")
        }
        return Uri.parse("android.resource://${model.authority}/$resourceId")
    }
}
