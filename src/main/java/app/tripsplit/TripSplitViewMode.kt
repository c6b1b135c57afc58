/*
 * Two modes, map and info, each carrying a fixed Int value.
 */
package app.tripsplit

enum class TripSplitViewMode(val value: Int) {
    map(0),
    info(1)
}
