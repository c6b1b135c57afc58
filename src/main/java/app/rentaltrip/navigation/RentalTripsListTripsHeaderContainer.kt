/*
 * Carries four preformatted strings for the trips header: work and private trip counts and work
 * and private distances. The values arrive as text, so nothing here formats numbers. Equality,
 * hashing and toString all use the four strings in declaration order.
 */
package app.rentaltrip.navigation

/**
 * Container, which contains trips header data and strings.
 */
class RentalTripsListTripsHeaderContainer(
    val workTripsCountRepresentation: String,
    val privateTripsCountRepresentation: String,
    val workDistanceRepresentation: String,
    val privateDistanceRepresentation: String
) {

    /**
     * Equal only when every string matches by content; swapping the work and private values gives
     * a different container.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RentalTripsListTripsHeaderContainer) return false

        if (workTripsCountRepresentation != other.workTripsCountRepresentation) return false
        if (privateTripsCountRepresentation != other.privateTripsCountRepresentation) return false
        if (workDistanceRepresentation != other.workDistanceRepresentation) return false
        if (privateDistanceRepresentation != other.privateDistanceRepresentation) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the string hashes in declaration order; for hashes a, b, c, d the result is ((a
        // * 31 + b) * 31 + c) * 31 + d, wrapping on Int overflow.
        var result = workTripsCountRepresentation.hashCode()
        result = 31 * result + privateTripsCountRepresentation.hashCode()
        result = 31 * result + workDistanceRepresentation.hashCode()
        result = 31 * result + privateDistanceRepresentation.hashCode()
        return result
    }

    override fun toString(): String {
        return "RentalTripsListTripsHeaderContainer(" +
                "workTripsCountRepresentation=$workTripsCountRepresentation, " +
                "privateTripsCountRepresentation=$privateTripsCountRepresentation, " +
                "workDistanceRepresentation=$workDistanceRepresentation, " +
                "privateDistanceRepresentation=$privateDistanceRepresentation)"
    }
}
