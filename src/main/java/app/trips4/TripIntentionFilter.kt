/*
 * Keeps trip intentions whose intention text contains the search text, ignoring case. Null or
 * empty text returns the input list itself, and null intentions never match.
 */
package app.trips4

import app.journal.entity.TripIntention

class TripIntentionFilter {

    fun filterByText(tripIntentionsList: List<TripIntention>, text: String?): List<TripIntention> {
        if (text == null || text.isEmpty()) {
            return tripIntentionsList
        }
        val filterList = mutableListOf<TripIntention>()
        for (item in tripIntentionsList) {
            val intention = item.intention
            if (intention != null) {
                if (intention.contains(text, true)) {
                    filterList.add(item)
                }
            }
        }
        return filterList
    }
}
