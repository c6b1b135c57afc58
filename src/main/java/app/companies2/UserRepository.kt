package app.companies2

import app.fleet2.Company2
import app.api2.UserApi
import nz.i_2

class UserRepository(private val userService: UserApi) {

    /**
     * Returns the trip API's user companies as they come, unchanged.
     */
    fun getUsers(): i_2<List<Company2>> {
        return userService.getUserCompanies()
    }
}
