/*
 * A ViewModel that holds a private live value of the allowance summary input.
 */
package app.expenses

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AllowanceDetailsSummaryViewModel : ViewModel() {
    private val summaryState = MutableLiveData<AllowanceDetailsSummaryInputDataContainer>()
}
