/*
 * Looks up a query parameter by exact name and returns its value, or null when the name is absent.
 */
package app.i18n

import android.net.Uri

fun Uri.getQueryParam(parameter: String): String? {
    queryParameterNames.forEach { paramName ->
        val paramValue = getQueryParameter(paramName) as String
        if (paramName == parameter) {
            return paramValue
        }
    }
    return null
}
