package app.mapping

import app.journal.entity.TripPosition

/**
 * Returns [TripPosition.heading] only when [TripPosition.speed] is positive, otherwise null.
 */
fun TripPosition.getOdometerIfPositive(): Int? =
    if (speed.let { it != null && it > 0f }) heading else null
