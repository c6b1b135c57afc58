/*
 * Pairs a row kind with its payload; by default the kind is unspecified and there is no payload.
 */
package trips

data class TripsRecyclerViewItem(val viewType: TripViewType = TripViewType.unspecified
                                , val anObject: Any? = null)
