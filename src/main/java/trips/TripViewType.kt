/*
 * Maps row kinds to integer codes. fromValue scans the entries and returns null for an unmatched
 * code, while -1 returns unspecified.
 */
package trips

enum class TripViewType(val value: Int) {
    unspecified(-1),
    privateTripCell(0),
    workTripCell(1),
    tripsRootHeader(2),
    tripsSubHeader(3);

    companion object {
        fun fromValue(value: Int): TripViewType? {
            for (type in entries) {
                if (type.value == value) return type
            }
            return null
        }
    }
}
