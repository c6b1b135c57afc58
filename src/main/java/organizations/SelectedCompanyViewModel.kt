/*
 * Passes a chosen company to observers through companyEvent each time selectCompany is called.
 */
package organizations

import androidx.lifecycle.ViewModel

import app.fleet2.Company2
import app.util.SingleLiveEvent

class SelectedCompanyViewModel : ViewModel() {
    val companyEvent = SingleLiveEvent<Company2>()

    fun selectCompany(company: Company2) {
        companyEvent.value = company
    }
}
