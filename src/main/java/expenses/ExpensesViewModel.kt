/*
 * Loads expense claims for a date range through an injected source on an IO thread, then publishes
 * sorted, date-grouped items and a summary to LiveData for the UI. The last loaded list is kept in
 * currentExpenses, and selection totals and status actions all work from it, so they reflect only
 * what the latest successful load returned. A caller first stores an action with
 * setSelectedAction, then executeSelectedAction submits the selected claims with the matching
 * status, and each submission's callback starts a fresh load. Errors reach observers once through
 * errorEvent.
 */
package expenses

import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.ViewModel
import app.fleet2.ApprovalStatus
import com.tortevio.unified.api.errorshandling.ApiException
import app.i18n.endOfMonth
import app.i18n.startOfMonth
import api.error.ApiErrorCode
import app.expense.Claim
import expenses2.ExpenseSource
import expenses2.ExpenseSorter
import expenses2.ExpenseSubmitter
import expenses2.ExpenseSummarizer
import expenses3.ExpenseFilter
import expenses3.ExpenseGrouper
import app.format.CostFormatter
import app.machines3.Measurement
import app.machines3.SearchState
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import app.data.expense.ExpenseRepository
import app.expenses.SelectedExpensesSummary
import app.di.ApprovalStatus as LoadExpensesUseCaseType
import app.util.SingleLiveEvent
import io.reactivex.disposables.Disposable

/**
 * Koin's inject is lazy, so a missing binding for the qualifier named by
 * loadExpensesUseCaseType.value fails only when the load use case is first used, not at
 * construction.
 */
class ExpensesViewModel(
	private val loadExpensesUseCaseType: LoadExpensesUseCaseType,
) : ViewModel(), KoinComponent {
	// Only the load use case is resolved with the qualifier named after the use case type.
	private val loadExpensesUseCase: ExpenseSource by inject(qualifier = named(loadExpensesUseCaseType.value))
	private val expenseStore: ExpenseRepository by inject()
	private val expenseActionUseCase: ExpenseSubmitter by inject()
	private val expenseMapper: ExpenseGrouper by inject()
	private val expenseFilter: ExpenseSorter by inject()
	private val expenseSummaryUseCase: ExpenseSummarizer by inject()
	private val expenseSelector: ExpenseFilter by inject()

	private var loadDisposable: Disposable? = null
	private var pendingDisposable: Disposable? = null
	private var actionDisposable: Disposable? = null
	private var extraDisposable: Disposable? = null
	/**
	 * Empty until the first load succeeds, and replaced only on success, so a failed reload leaves
	 * the previous claims in place for selection and actions.
	 */
	private var currentExpenses: List<Claim> = emptyList()

	/**
	 * The default range is the calendar month containing the moment the ViewModel was created.
	 */
	private var startDate: Date = Date().startOfMonth()
	private var endDate: Date = Date().endOfMonth()

	private val expenseItemsLiveData = MutableLiveData<List<SearchState>>()
	val expenseItems: MutableLiveData<List<SearchState>>
		get() = expenseItemsLiveData

	private val totalsLiveData = MutableLiveData<SelectedExpensesSummary>()
	val totals: MutableLiveData<SelectedExpensesSummary>
		get() = totalsLiveData

	private val summaryLiveData = MutableLiveData<List<Measurement>>()
	val summary: MutableLiveData<List<Measurement>>
		get() = summaryLiveData

	val loadingState = MutableLiveData<Boolean>()
	val actionInProgress = MutableLiveData<Boolean>()
	val approvedFlag = MutableLiveData<Boolean>()
	val attestedFlag = MutableLiveData<Boolean>()
	val selectedActionType = MutableLiveData<ExpenseApprovalStatus>()
	val errorEvent = SingleLiveEvent<Throwable>()
	val dateEvent = SingleLiveEvent<Date>()

	/**
	 * currentExpenses is assigned before the derived values are built, so later selection work
	 * uses the same list that was just shown; grouping receives the sorted list, while the summary
	 * is built from the list as loaded.
	 */
	private fun publishExpenses(data: List<Claim>) {
		currentExpenses = data
		val filtered = expenseFilter.sortExpenses(data)
		expenseItemsLiveData.value = expenseMapper.groupByDate(filtered)
		summaryLiveData.value = expenseSummaryUseCase.summarizeExpenses(data)
	}

	private fun loadExpenses() {
		// Disposing the previous subscription stops an older request from publishing over a newer
		// one, for example when setDateRange is called twice before the first load finishes.
		loadDisposable?.dispose()
		val observable = loadExpensesUseCase.fetchExpenses(startDate, endDate)
		// loadingState is true from subscription until the request finishes.
		loadDisposable = observable
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe { loadingState.value = true }
			.doFinally { loadingState.value = false }
			.subscribe(
				{ expensesList ->
					publishExpenses(expensesList)
				},
				{ error ->
					postError(error)
				},
			)
	}

	private fun approveSelected() {
		val mark = expenseSelector.filterSelected(currentExpenses)
		approveExpenses(mark)
	}

	private fun attestSelected() {
		val mark = expenseSelector.filterSelected(currentExpenses)
		attestExpenses(mark)
	}

	private fun undoApproveSelected() {
		val mark = expenseSelector.filterSelected(currentExpenses)
		markNotApproved(mark)
	}

	fun setDateRange(startDate: Date, endDate: Date) {
		this.startDate = startDate
		this.endDate = endDate
		loadExpenses()
	}

	/**
	 * Totals are built only when this is called, so after a reload they stay stale until it is
	 * called again.
	 */
	fun buildTotalsSummary() {
		val list = expenseSelector.filterSelected(currentExpenses)
		val selected = expenseSummaryUseCase.summarizeExpenses(list)
		val totals = CostFormatter.formatCostsList(selected)
		totalsLiveData.value = SelectedExpensesSummary(totals, list.size)
	}

	fun executeSelectedAction() {
		// If no action has been set, the value is null and the else branch does nothing.
		when (selectedActionType.value) {
			ExpenseApprovalStatus.approve -> approveSelected()
			ExpenseApprovalStatus.undoApprove -> undoApproveSelected()
			ExpenseApprovalStatus.attest -> attestSelected()
			else -> {}
		}
	}

	fun setSelectedAction(
		approved: Boolean,
		attested: Boolean,
		expenseActionType: ExpenseApprovalStatus,
	) {
		approvedFlag.value = approved
		attestedFlag.value = attested
		selectedActionType.value = expenseActionType
	}

	private fun postError(error: Throwable) {
		errorEvent.value = error
	}

	private fun approveExpenses(value: List<Claim>) {
		updateExpenseStatus(value, ApprovalStatus.approved)
	}

	private fun attestExpenses(value: List<Claim>) {
		updateExpenseStatus(value, ApprovalStatus.attested)
	}

	private fun markNotApproved(value: List<Claim>) {
		updateExpenseStatus(value, ApprovalStatus.notApproved)
	}

	/**
	 * The callback assigns LiveData values directly, so submitExpenses must invoke it on the main
	 * thread.
	 */
	private fun updateExpenseStatus(list: List<Claim>, status: ApprovalStatus) {
		actionInProgress.value = true
		expenseActionUseCase.submitExpenses(list, status) { success, error ->
			actionInProgress.value = false
			// The reload runs on success and on failure alike, so the list is refreshed from the
			// source whatever the outcome.
			loadExpenses()
			if (error != null) {
				errorEvent.value = error
			} else if (!success) {
				// A failed result without an error is reported as an unknown API error.
				errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
			}
		}
	}

	/**
	 * The current start date is emitted before the reload, and the range itself is left unchanged.
	 */
	fun reloadFromStartDate() {
		dateEvent.value = startDate
		loadExpenses()
	}

	/**
	 * Disposing here stops pending loads from writing to LiveData after the ViewModel is cleared.
	 */
	override fun onCleared() {
		super.onCleared()
		loadDisposable?.dispose()
		pendingDisposable?.dispose()
		actionDisposable?.dispose()
		extraDisposable?.dispose()
	}
}
