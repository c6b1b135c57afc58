package app.trips4

/**
 * Controls which subset of trips is shown, each mode carrying its numeric [type].
 */
enum class TripFilterMode(val type: Int) {
    /**
     * Type values 0–4 follow declaration order, so each type equals its ordinal.
     */
    all(0),
    onlyWorkWithoutIntention(1),
    onlyWork(2),
    onlyPrivate(3),
    withoutIntention(4),
}
