/*
 * Publishes a sorted list of copied deductions for display, while the inherited loading and
 * refresh hooks do nothing here.
 */
package deductions

import androidx.lifecycle.MutableLiveData
import app.expense.Deduction
import app.mapping.copy
import expenses2.ExpenseSorter
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel

class DeductionsViewModel : TableDetailsViewModel() {

    val repository: ExpenseSorter by inject()

    val deductionsLiveData = MutableLiveData<List<Deduction>>()

    /**
     * Copies the given deductions, sorts the copies
     * and publishes the result.
     */
    fun loadDeductions(deductionsList: List<Deduction>) {
        // map builds a new list, so the sorter never receives the caller's list object.
        val copied = deductionsList.map { it.copy() }
        val sortedDeductions = repository.sortDeductions(copied)
        // Assigning value requires the main thread, as MutableLiveData.setValue does.
        deductionsLiveData.value = sortedDeductions
    }

    override fun loadExpenses() {
        // do nothing
    }

    override fun onRefresh() {
        // do nothing
    }
}
