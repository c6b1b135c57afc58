/*
 * Searchable fields, each paired with an integer code from 1 to 5.
 */
package app.tools

enum class SearchField(val value: Int) {
    beaconUuid(1),
    beaconMajor(2),
    beaconMinor(3),
    labelSerialNumber(4),
    toolDescription(5),
}
