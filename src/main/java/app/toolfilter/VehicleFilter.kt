/*
 * Keeps machines whose description contains the keyword, ignoring case; an empty keyword returns
 * the same list, and a null description never matches.
 */
package app.toolfilter

import app.fleet2.Machine

class VehicleFilter {
    fun filterByKeyword(vehiclesList: List<Machine>, keyword: String): List<Machine> {
        if (keyword.isEmpty()) {
            return vehiclesList
        }

        return vehiclesList.filter { tool ->
                tool.description?.let {
                    it.contains(keyword, true)
                } ?: false
        }
    }
}
