/*
 * Lists the kinds of geocoding failure, each with a fixed integer code from 1 to 4.
 */
package app.geocode

enum class GeocodeError(val code: Int) {
    NO_INTERNET_ACCESS(1),
    INVALID_INPUT_DATA(2),
    NO_ADDRESS_FOUND(3),
    NO_LOCATION_FOUND(4)
}
