package app.text

import java.util.Locale

/**
 * The text with its first character in upper case (by the device's locale), the rest unchanged;
 * null stays null and an empty text stays empty.
 */
fun String?.capitalizeFirstCharacter(): String? =
    this?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
