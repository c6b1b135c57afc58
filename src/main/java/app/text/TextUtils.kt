package app.text

import java.util.Locale

object TextUtils {

    /**
     * Upper-cases the first character in the default locale; the rest is left as it is.
     */
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
