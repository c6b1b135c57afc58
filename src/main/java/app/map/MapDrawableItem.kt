/*
 * Describes what the map code reads from an item: position, labels, icons, optional circle styling
 * and an id.
 */
package app.map

interface MapDrawableItem {
    val latitude: Double
    val longitude: Double
    val title: String
    val snippet: String
    val statusIcon: Int?
    val iconRes: Int
    val strokeColor: Int?
    val fillColor: Int?
    val radius: Double?
    val id: Int
    val tag: Any?
}
