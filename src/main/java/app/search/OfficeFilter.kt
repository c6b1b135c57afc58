/*
 * Keeps offices whose name contains the keyword, ignoring case.
 */
package app.search

import app.fleet.report.OfficeInfo

class OfficeFilter {

    fun filterRentalOffices(rentalOfficesList: List<OfficeInfo>, keyword: String): List<OfficeInfo> {
        // An empty keyword returns the same list instance, not a copy.
        if (keyword.isEmpty()) return rentalOfficesList
        val results = mutableListOf<OfficeInfo>()
        for (i in rentalOfficesList) {
            val name = i.name
            // Offices with a null name never match a non-empty keyword.
            if (name != null && name.contains(keyword, true)) {
                results.add(i)
            }
        }
        return results
    }

}
