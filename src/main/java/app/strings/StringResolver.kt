/*
 * Resolves a string resource by name through one shared instance. It uses a locale-wrapped Context
 * from the Koin-injected LocaleContextWrapper, which is looked up lazily on first use.
 */
package app.strings

import android.content.Context
import app.locale.LocaleContextWrapper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StringResolver: KoinComponent {
    companion object {
        private val instance = StringResolver()

        @JvmStatic
        fun getInstance(): StringResolver = instance
    }

    val service: LocaleContextWrapper by inject()

    fun localize(key: String): String {
        val context = service.wrapContext(null)
        // With no context available, the key itself is returned; for example,
        // localize("confirmation") yields "confirmation".
        return if (context == null) {
            key
        } else {
            resolveResource(context, key)
        }
    }

    // Falls back to the resource name itself when no string resource has that name.
    private fun resolveResource(context: Context, resourceName: String): String {
        val resources = context.resources
        val pkgName = context.applicationInfo.packageName
        val id = resources.getIdentifier(resourceName, "string", pkgName)
        return if (id != 0) resources.getString(id) else resourceName
    }
}
