/*
 * Start, end and split dates of a trip with both parts' distances.
 */
package app.tripsplit

import java.util.Date

internal data class TripSplitContainer(
    val startDate: Date?,
    val endDate: Date?,
    val splitDate: Date?,
    val startDistance: Double,
    val endDistance: Double
)
