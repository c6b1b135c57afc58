/*
 * Maps each locations tab to a fixed integer value, starting at zero.
 */
package locations

enum class LocationsTab(val value: Int) {
    myLocations(0),
    companyLocations(1);
}
