package i18n

/** The text of the app's string resource named [key] (the refuelling history's name for [normalize]). */
fun getStringFromI18n(key: String): String = normalize(key)
