package app.machines3

/**
 * Trip kinds by integer value; fromValue returns null for unknown values, such as 5.
 */
enum class TripType(val value: Int) {
    unspecified(-1),
    project(0),
    ticket(1);

    companion object {
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
