package app.plate

/**
 * Reads a licence plate number out of recognised text; null when the text holds none.
 */
interface Clock {
    fun parse(text: String?): String?
}
