package app.tripsplit

import app.fleet2.UsageType

/**
 * The trip types of the two parts of a split trip. TripSplitViewModel builds it with the part before
 * the split first (secondType, which it sends as the first part's type) and the part after it second
 * (firstType).
 */
data class TripTypesState(
    val secondType: UsageType,
    val firstType: UsageType
)
