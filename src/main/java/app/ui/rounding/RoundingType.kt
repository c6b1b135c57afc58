package app.ui.rounding

/**
 * Which corners of a cell are rounded: all four, the top two, the bottom two, or none.
 */
enum class RoundingType {
    all,
    top,
    bottom,
    no
}
