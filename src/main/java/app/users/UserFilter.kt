/*
 * Keeps driver profiles whose name contains the query, ignoring case; a null or empty query
 * returns the input list itself.
 */
package app.users

import app.model5.DriverProfile

class UserFilter {
    fun filterByName(
        usersList: List<DriverProfile>,
        name: String?
    ): List<DriverProfile> =
        if (name.isNullOrEmpty()) {
            usersList
        } else {
            // Profiles with a null name never match a non-empty query.
            usersList.filter { it.name?.contains(name, true) == true }
        }
}
