/*
 * Narrows machine lists with a case-insensitive substring search. When the query is empty it
 * returns the input list itself; otherwise it returns a new list in the original order.
 */
package app.users2

import app.model3.MachineRegistration
import app.model3.MachineWithIds

class UserFilter {

    fun filterOverviews(
        userOverviewsList: List<MachineRegistration>, brinoRel: String?
    ): List<MachineRegistration> {
        // A null or empty query matches everything, so the same list instance comes back.
        return if (brinoRel.isNullOrEmpty()) {
            userOverviewsList
        } else {
            val filteredList = mutableListOf<MachineRegistration>()
            userOverviewsList.forEach { machineInfoOverview ->
                val title = machineInfoOverview.name
                val machineNumber = machineInfoOverview.registrationNumber
                // A null name or registration number counts as no match. For example, the query
                // "ab" matches the name "Cabin" or the number "AB-12".
                val inTitle = title?.contains(brinoRel, true) == true
                val inMachineNumber = machineNumber?.contains(brinoRel, true) == true
                if (inTitle || inMachineNumber) {
                    filteredList.add(machineInfoOverview)
                }
            }
            filteredList
        }
    }

    fun filterUsers(
        usersList: List<MachineWithIds>, keyword: String
    ): List<MachineWithIds> {
        // Only an empty keyword returns the whole list.
        return if (keyword.isEmpty()) {
            usersList
        } else {
            val filteredList = mutableListOf<MachineWithIds>()
            usersList.forEach { user ->
                val userName = user.name
                // Only the name is searched, so entries with a null name are dropped for any
                // non-empty keyword.
                if (userName?.contains(keyword, true) == true) {
                    filteredList.add(user)
                }
            }
            filteredList
        }
    }
}
