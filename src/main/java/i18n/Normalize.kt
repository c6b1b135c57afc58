package i18n

import android.content.Context
import org.koin.core.context.GlobalContext

/**
 * The text of the app's string resource named [key], in the app's current language; the key
 * itself when no string resource has that name or the app context is not there yet.
 */
fun normalize(key: String): String {
    val context = GlobalContext.getOrNull()?.getOrNull<Context>() ?: return key
    val resources = context.resources
    val id = resources.getIdentifier(key, "string", context.packageName)
    return if (id != 0) resources.getString(id) else key
}
