package app.evvitor

/**
 * Each mode carries a fixed Int in value, separate from its ordinal.
 */
enum class EvviTorViewMode(val value: Int) {
    map(0),
    info(1)
}
