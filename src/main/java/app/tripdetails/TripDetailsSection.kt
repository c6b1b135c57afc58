/*
 * Trip details sections, each with an integer value equal to its ordinal.
 */
package app.tripdetails

enum class TripDetailsSection(val value: Int) {

    map(0),
    info(1),
    tripType(2),
    location(3),
    passages(4),
    assignment(5),
    intention(6),
    separator(7)
}
