/*
 * Supplies the company list for the organisation picker from the Koin-injected UserRepository's
 * getUsers; the base class does all loading and navigation.
 */
package organizations

import app.companies2.UserRepository
import app.fleet2.Company2

import io.reactivex.Single

import org.koin.core.component.inject

class CompaniesViewModel : OrganizationsViewModel() {
    val companySource: UserRepository by inject()

    override fun fetchCompanies(): Single<List<Company2>> = companySource.getUsers()
}
