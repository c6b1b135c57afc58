/*
 * Search field kinds, each paired with a distinct integer value from zero to three.
 */
package vallevel.location

enum class SearchField(val value: Int) {
    map(0),
    locationName(1),
    intention(2),
    separator(3)
}
