/*
 * Pairs a trip usage type with a mutable animated flag.
 */
package app.tripdetails

import app.fleet2.UsageType

data class TripTypeContainer(

    val tripType: UsageType,
    var animated: Boolean
)
