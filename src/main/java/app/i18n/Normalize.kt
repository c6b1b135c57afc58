package app.i18n

/**
 * The app's text for the string resource named [key], as i18n.normalize gives it: the key itself
 * when there is no such resource.
 */
fun normalize(key: String): String = i18n.normalize(key)

/** This string taken as a key: the app's text for it, as [normalize] gives it. */
@JvmName("normalizeKey")
fun String.normalize(): String = i18n.normalize(this)
