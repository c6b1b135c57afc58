/*
 * Scans text line by line, with spaces removed, for the first run of three letters, two digits and
 * a letter or digit, returning it uppercased or null.
 */
package app.plate

class PlateFinder: Clock {
    override fun parse(text: String?): String? {
        if (text != null && text.isNotEmpty()) {
            text.split("\n").forEach {
                findPlate(it.trim().replace(" ", ""))?.let {
                    return it.uppercase()
                }
            }
        }
        return null
    }

    private fun findPlate(text: String): String? {
        // three letters, two digits, then one letter or digit
        val regex = Regex("""[A-Za-z]{3}[0-9]{2}[A-Za-z0-9]{1}""")
        // The pattern has no groups, so groupValues holds only the whole match.
        val result = regex.findAll(text).firstOrNull()?.groupValues?.joinToString()
        return result
    }
}
