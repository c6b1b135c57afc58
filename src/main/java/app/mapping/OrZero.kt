package app.mapping

/**
 * A missing coordinate counts as 0.0.
 */
fun Double?.orZero(): Double = this ?: 0.0
