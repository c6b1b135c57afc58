/*
 * Passes the user service's company list Single straight through to callers.
 */
package app.companies2

import app.fleet2.Company2
import app.api2.UserApi
import io.reactivex.Single

class UserRepository(private val userService: UserApi) {

    fun getUsers(): Single<List<Company2>> {
        return userService.getUserCompanies()
    }
}
