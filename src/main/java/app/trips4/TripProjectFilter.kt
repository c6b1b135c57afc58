/*
 * Keeps projects whose name contains the search text, ignoring case. Null or empty text returns
 * the input list itself, and projects with a null name are dropped.
 */
package app.trips4

import app.journal.entity.ProjectInfo

class TripProjectFilter {

    fun filterByText(tripProjectsList: List<ProjectInfo>, text: String?): List<ProjectInfo> {
        if (text == null || text.isEmpty()) {
            return tripProjectsList
        }
        val filterList = mutableListOf<ProjectInfo>()
        for (item in tripProjectsList) {
            val itemName = item.name
            if (itemName != null) {
                if (itemName.contains(text, true)) {
                    filterList.add(item)
                }
            }
        }
        return filterList
    }
}
