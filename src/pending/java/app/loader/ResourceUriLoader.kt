package app.loader

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import request.TokenRequestType

/**
 * A simple model loader for Android resources.
 *
 * Maps resource IDs to resource URIs in the form: android.resource://package/id
 */
class ResourceUriLoader : ModelLoader<Any, Uri> {

    /** Returns true if the resource ID exists in the given context. */
    private fun hasResourceEntry(resourceId: Int, context: Context): Boolean {
        // getResourceEntryName throws NotFoundException for an unknown ID rather than returning
        // null, so the catch is the real existence check.
        return try {
            context.getResources().getResourceEntryName(resourceId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    override fun decode(model: Any, options: TokenRequestType): Uri? {
        // A model that is not a Number throws ClassCastException, and toInt() truncates fractional
        // values.
        return resourceIdToUri((model as Number).toInt(), options)
    }

    /**
     * Gets the qualified URI for [resourceId] using the package of the context in [options].
     *
     * Returns null if the resourceId does not exist in the context's package
     */
    fun resourceIdToUri(resourceId: Int, options: TokenRequestType): Uri? {
        if (!hasResourceEntry(resourceId, options.context)) {
            return null
        }
        return Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + options.context.getPackageName() +
                '/' + resourceId
        )
    }
}
