/*
 * Loads two rate lists through the repository one after the other, keeps only entries flagged as
 * selected, and offers them as options to pick. showExpenseTypes resets the screen state and
 * starts the first request, whose success starts the second; only the second merges both lists
 * into optionItems and selectedItems. A click finds the matching entry by name and publishes it
 * through selectionResult as an add action. Both subscriptions are disposed when a reload starts
 * and when the view model is cleared.
 */
package expenses.select

import androidx.lifecycle.MutableLiveData
import app.data.expense.ExpenseRepository
import app.expense.AllowanceRate
import app.expense.BaseExpenseType
import app.expense.ExpenseRate
import app.expenses.DetailsActionType
import app.expenses.SelectedExpenseData
import app.i18n.normalize
import app.mapping.toggleItem
import app.machines3.SelectableItem
import app.selectoption.SelectOptionViewModel
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ExpenseTypeViewModel : SelectOptionViewModel() {

    val useCase: ExpenseRepository by inject()
    private var expenseTypeDisposable: Disposable? = null
    private var allowanceTypeDisposable: Disposable? = null
    val selectionResult = MutableLiveData<SelectedExpenseData>()

    /**
     * Replaced on every merge, so onOptionClick only searches entries from the latest successful
     * load.
     */
    private var selectedItems = mutableListOf<BaseExpenseType>()

    override fun loadData() {
    }

    private fun showError(error: Throwable){
        errorEvents.value = error

    }

    fun showExpenseTypes() {
        emptyVisible.value = false
        footerVisible.value = true
        toastMessage.value = "expenses".normalize()
        messageText.value = null
        loadExpenseTypes()
    }

    private fun loadExpenseTypes() {
        // Disposing the previous request first stops two overlapping loads from both writing the
        // dialog and the options.
        expenseTypeDisposable?.dispose()
        expenseTypeDisposable = useCase
            .getAllAllowanceRates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialogVisible.value = true

            }
            .doFinally {
                // on success the loading dialog stays visible until the allowance types are loaded
            }
            .subscribe({
                loadAllowanceTypes(it)
            }, {
                dialogVisible.value = false
                showError(it)
            })
    }

    /**
     * The first request's list is carried in as a parameter, so the merge waits until both
     * requests succeed; if this one fails, nothing is published.
     */
    private fun loadAllowanceTypes(expenseTypes:List<ExpenseRate>){
        allowanceTypeDisposable?.dispose()
        allowanceTypeDisposable = useCase
            .getAllExpenseRates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialogVisible.value = true

            }
            .doFinally {
                // The dialog is hidden here on both success and error of the allowance request.
                dialogVisible.value = false
            }
            .subscribe({
                mergeAndPublish(expenseTypes, it)
            }, {
                showError(it)
            })

    }


    private fun mergeAndPublish(
        expenseTypes:List<ExpenseRate>,
        allowanceTypes:List<AllowanceRate>){
        // Order is kept, first-request entries before second-request ones; two selected and one
        // unselected entry plus one selected from the second list yield three options.
        val result = expenseTypes.plus(allowanceTypes).filter { it.isSelected }
        selectedItems = result.toMutableList()
        optionItems.value = result.map { it.toggleItem(false) }
    }

    override fun onRefresh() {
    }

    override fun onConfirm() {
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // first throws if no entry's name equals the clicked text; with duplicate names the
        // earliest entry wins.
        selectedItems.first { it.name == optionItem.text }
            .apply {
                selectionResult.value = SelectedExpenseData(null, this, DetailsActionType.add)
            }
    }

    override fun onSearchChanged(searchKeyword: String) {

    }

    override fun onCleared() {
        super.onCleared()
        expenseTypeDisposable?.dispose()
        allowanceTypeDisposable?.dispose()
    }
}
