/*
 * Backs an allowance expense form. It holds the edited dates, intention and per-day deductions,
 * recomputes the allowance amount whenever they change, and publishes the results through LiveData
 * values and one-shot events. Callers must call applyArguments before initialize, because
 * initialize reads the rate, id and mode that applyArguments stores. With an id, initialize loads
 * the allowance, then loads the full rate list and matches the rate by name before publishing any
 * form state. Create, update and delete run through ExpenseRepository on the io scheduler and
 * report back on the main thread, and onCleared disposes every pending request.
 */
package expense.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.error.ApiErrorCode
import app.analytics.AnalyticsApi
import app.data.expense.ExpenseRepository
import app.expense.Allowance
import app.expense.AllowanceRate
import app.expense.Deduction
import app.expenses.AllowanceDeductionsInput
import app.expenses.AllowanceDetailsSummaryInputDataContainer
import app.expenses.AllowanceTab
import app.expenses.AllowanceTypeInput
import app.expenses.DetailsActionType
import app.i18n.addHours
import app.i18n.copyWithFields
import app.i18n.isSameDay
import app.i18n.normalize
import app.i18n.startOfDay
import app.i18n.startOfNextDay
import app.i18n.toUtc
import app.i18n.truncateSeconds
import app.machines3.Measurement
import app.mapping.copy
import app.paging.PagingTabItem
import app.util.SingleLiveEvent
import com.tortevio.unified.api.errorshandling.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date
import java.util.concurrent.TimeUnit

class ExpenseFormViewModel : ViewModel(), KoinComponent {

    /**
     * Each request kind has its own handle. Starting a new request of the same kind disposes the
     * old one first, so callbacks from a superseded request never arrive.
     */
    private var loadDisposable: Disposable? = null
    private var typesDisposable: Disposable? = null
    private var saveDisposable: Disposable? = null
    private var updateDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    /**
     * The rate drives both the amount calculation and the daily versus non-daily form layout. It
     * is set from the arguments or replaced by the rate matched after loading.
     */
    private var selectedAllowanceType: AllowanceRate? = null
    private var selectedTypeName: String? = null
    private var expenseId: Int? = null
    /**
     * Null or view mode falls into the else branches of updateModeState and onConfirmDelete, which
     * hide the action button and save nothing.
     */
    private var mode: DetailsActionType? = DetailsActionType.view
    /**
     * Equals 86,400,000 ms. generateDeductionList builds per-day entries only when the range spans
     * at least this much.
     */
    private val dayMillis = 24 * 60 * 60 * 1000L

    private val expenseRepository by inject<ExpenseRepository>()
    private val analyticsTracker: AnalyticsApi by inject()

    /**
     * The stored version of the allowance. hasUnsavedChanges compares startDate, endDate,
     * intention and the current deductions against it.
     */
    private var expense = Allowance()
    private var startDate = Date()
    private var endDate = Date()
    private var intention = ""
    /**
     * Used only by calculateAmount, and only for rates that are not day allowances. Times are on
     * the clock of the start or end date itself.
     */
    private val lastDayCutoffHour = 19
    private val lastDayFraction = 0.5
    private val firstDayCutoffHour = 12
    private val firstDayFraction = 0.5

    val buttonTextLiveData = MutableLiveData<String?>()
    val savingLiveData = MutableLiveData<Boolean>()
    val saveSuccessEvent = SingleLiveEvent<Void>()
    val hasChangesLiveData = MutableLiveData<Boolean>()
    val createdEvent = SingleLiveEvent<Void>()
    val expenseTypeNameLiveData = MutableLiveData<String>()
    val deleteVisibleLiveData = MutableLiveData<Boolean>()
    val deletingLiveData = MutableLiveData<Boolean>()

    val loadingLiveData = MutableLiveData<Boolean>()

    val refreshEvent = SingleLiveEvent<Void?>()
    val invalidDateRangeEvent = SingleLiveEvent<Void?>()
    val invalidRangeEvent = SingleLiveEvent<Void?>()
    val reasonMissingEvent = SingleLiveEvent<Void?>()
    val selectedIdEvent = SingleLiveEvent<Int>()
    val noChangesEvent = SingleLiveEvent<Void?>()
    val changesEvent = SingleLiveEvent<Void?>()
    val expenseStateLiveData = MutableLiveData<AllowanceDetailsSummaryInputDataContainer>()
    val deductionsStateLiveData = MutableLiveData<AllowanceDeductionsInput>()
    val buttonVisibleLiveData = MutableLiveData<Boolean>()
    val deductionItemsLiveData = MutableLiveData<List<Measurement>>()
    val summaryItemsLiveData = MutableLiveData<List<PagingTabItem>>()
    val errorEvent = SingleLiveEvent<Throwable>()

    /**
     * Field-by-field check of the edit state against the stored allowance. The start date must
     * match to the millisecond, while end dates are compared after truncating seconds. Deductions
     * are compared by position, so the same entries in a different order count as a change.
     * Accommodation is part of the comparison even though calculateAmount ignores it.
     */
    private fun hasUnsavedChanges(): Boolean {
        if (expense.intent.orEmpty() != intention) return true
        if (expense.start != startDate) return true
        if (expense.end?.truncateSeconds() != endDate.truncateSeconds()) return true
        val oldDeductions = expense.deductions
        val newDeductions = deductionsStateLiveData.value?.deductions.orEmpty()
        // A length mismatch returns early. This keeps the indexed loop below from reading past the
        // end of the shorter list.
        if (oldDeductions.size != newDeductions.size) return true
        for (i in oldDeductions.indices) {
            val oldDeduction = oldDeductions[i]
            val newDeduction = newDeductions[i]
            if (oldDeduction.allowanceDeductionId != newDeduction.allowanceDeductionId ||
                oldDeduction.deductBreakfast != newDeduction.deductBreakfast ||
                oldDeduction.deductLunch != newDeduction.deductLunch ||
                oldDeduction.deductDinner != newDeduction.deductDinner ||
                oldDeduction.deductionDate != newDeduction.deductionDate ||
                oldDeduction.deductAccommodation != newDeduction.deductAccommodation
            ) return true
        }
        return false
    }

    private fun isDailyAllowance(): Boolean {
        // If no rate is selected, the form is treated as a daily allowance.
        return selectedAllowanceType?.isDayAllowance ?: true
    }

    private fun trackCreateAllowance(expenseType: String) {
        analyticsTracker.logEvent(
            "ExpensesCreateAllowance",
            CreateAllowanceParams(expenseType)
        )
    }

    private fun trackDelete() {
        analyticsTracker.logEvent(
            "ExpensesDelete",
            DeleteExpenseParams()
        )
    }

    private fun trackUpdateAllowance(expenseType: String) {
        analyticsTracker.logEvent(
            "ExpensesUpdateAllowance",
            UpdateAllowanceParams(expenseType)
        )
    }

    private fun emitSaveError(error: Throwable) {
        savingLiveData.value = false
        errorEvent.value = error
    }

    /**
     * Clears the saving flag before firing createdEvent, so observers that navigate away never see
     * a stale spinner. The allowanceId returned by the server is not used here.
     */
    private fun handleAllowanceCreated(allowanceId: Int, expenseType: String) {
        savingLiveData.value = false
        trackCreateAllowance(expenseType)
        createdEvent.call()
    }

    /**
     * The id argument is ignored. The call only fires refreshEvent.
     */
    fun onRefreshRequested(id: Int) {
        refreshEvent.call()
    }

    /**
     * In add mode, updateModeState leaves hasChanges at true, so only edit mode needs the live
     * comparison.
     */
    private fun updateSaveButtonState() {
        if (mode == DetailsActionType.edit) {
            hasChangesLiveData.value = hasUnsavedChanges()
        }
    }

    /**
     * Sends the currently edited dates, intention and deductions. Country, currency, type and
     * amount come from expense, whose totalAmount recalculateAmount keeps in step.
     */
    private fun saveNewAllowance() {
        createAllowance(
            startDate,
            endDate,
            expense.allowanceType ?: "",
            isDailyAllowance(),
            intention,
            expense.country ?: "",
            expense.totalAmount ?: 0.0,
            expense.currency ?: "",
            deductionsStateLiveData.value?.deductions.orEmpty()
        )
    }

    private fun createAllowance(
        start: Date,
        end: Date,
        expenseType: String,
        isDaily: Boolean,
        intention: String,
        country: String,
        amount: Double,
        currency: String,
        deductions: List<Deduction>
    ) {
        // The previous save is disposed before validation runs, so a rejected second tap also
        // drops the callback of an earlier request still in flight.
        saveDisposable?.dispose()
        if (validateInput(isDaily, start, end, intention)) {
            savingLiveData.value = true
            saveDisposable = expenseRepository.createAllowance(
                start, end, expenseType, intention, country, amount, currency, deductions
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { allowanceId -> handleAllowanceCreated(allowanceId, expenseType) },
                    { error -> emitSaveError(error) }
                )
        }
    }

    private fun handleDeleteError(error: Throwable) {
        deletingLiveData.value = false
        errorEvent.value = error
    }

    /**
     * A false result from the repository has no error of its own, so a generic UNKNOWN_ERROR
     * ApiException is reported instead.
     */
    private fun handleDeleteResult(isSuccess: Boolean) {
        deletingLiveData.value = false
        if (isSuccess) {
            trackDelete()
            saveSuccessEvent.call()
        } else {
            errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Computes the amount in one of two ways. A day allowance multiplies the rate by the number of
     * calendar spans, with no meal deductions applied. Any other rate adds one rate amount per
     * deduction entry, then subtracts that entry's meal deductions. The sum is floored at zero
     * only once, at the end, so a day whose deductions exceed its rate still reduces the other
     * days.
     */
    private fun calculateAmount(
        rate: AllowanceRate,
        start: Date,
        end: Date,
        deductions: List<Deduction>
    ): Measurement {
        var total: Double
        if (rate.isDayAllowance) {
            // TimeUnit.convert truncates. Monday 08:00 to Wednesday 10:00 is 50 h, which gives 2
            // days and pays 3 × rate. Monday 08:00 to Wednesday 07:00 is 47 h, which gives 1 day
            // and pays only 2 × rate.
            val days = TimeUnit.DAYS.convert(end.time - start.time, TimeUnit.MILLISECONDS)
            total = if (end.time >= start.time) {
                (rate.amount ?: 0.0) * (days + 1L)
            } else {
                0.0
            }
        } else {
            total = 0.0
            for (deduction in deductions) {
                // First and last day only count half when the trip starts late or ends early
                var factor = 1.0
                val firstDayCutoff = start.copyWithFields(hour = firstDayCutoffHour, minute = 0, second = 0)
                // The first and last entries are matched by identity. With a single entry both
                // checks apply, and the factor is 0.5 if either holds.
                if (deduction === deductions.first() && start > firstDayCutoff) {
                    factor = firstDayFraction
                }
                val lastDayCutoff = end.copyWithFields(hour = lastDayCutoffHour, minute = 0, second = 0)
                if (deduction === deductions.last() && end < lastDayCutoff) {
                    factor = lastDayFraction
                }
                // Example: rate 40, three entries, start at 14:00, end at 17:00, and a lunch
                // deduction of 10 on day two. This gives 20 + (40 − 10) + 20 = 70. Accommodation
                // flags never change the total.
                total += (rate.amount ?: 0.0) * factor
                if (deduction.deductBreakfast) {
                    total -= rate.breakfastDeduction ?: 0.0
                }
                if (deduction.deductLunch) {
                    total -= rate.lunchDeduction ?: 0.0
                }
                if (deduction.deductDinner) {
                    total -= rate.dinnerDeduction ?: 0.0
                }
            }
        }
        val measurement = Measurement()
        // The amount is clamped so the summary never shows a negative value. The unit is the
        // rate's currency, not the expense's.
        measurement.amount = if (total >= 0.0) total else 0.0
        measurement.unit = rate.currency
        return measurement
    }

    /**
     * Clears the deduction items so no amount from an earlier load stays visible after a failure.
     */
    private fun handleLoadError(error: Throwable) {
        loadingLiveData.value = false
        deductionItemsLiveData.value = emptyList()
        errorEvent.value = error
    }

    /**
     * Builds one Deduction per calendar day from the start day to the end day, inclusive. The list
     * is built only when the span, with seconds truncated, is at least 24 h. Otherwise the list is
     * empty, and a negative span is clamped to zero. Example: Monday 10:00 to Wednesday 09:00 is
     * 47 h, which gives entries for Monday, Tuesday and Wednesday. Monday 10:00 to Tuesday 09:00
     * is 23 h, which gives none.
     */
    private fun generateDeductionList(start: Date, end: Date) {
        val deductions = ArrayList<Deduction>()
        if (Math.max(end.truncateSeconds().time - start.truncateSeconds().time, 0L) >= dayMillis) {
            var day = start.startOfDay()
            while (day <= end.startOfDay()) {
                // Reuse the stored deduction for this day if there is one
                var deduction: Deduction? = null
                for (existing in expense.deductions) {
                    val existingDate = existing.deductionDate
                    if (existingDate != null && existingDate.isSameDay(day)) {
                        // The stored deduction is copied rather than shared. Edits to the list
                        // then cannot alter expense.deductions, which hasUnsavedChanges relies on
                        // as the baseline.
                        deduction = existing.copy()
                        break
                    }
                }
                if (deduction == null) {
                    deduction = Deduction()
                    deduction.deductionDate = day
                }
                deductions.add(deduction)
                day = day.startOfNextDay()
            }
        }
        // The list is always replaced, even when empty, so recalculateAmount never reads
        // deductions from an older range.
        deductionsStateLiveData.value = AllowanceDeductionsInput(deductions)
    }

    /**
     * Last step of the load chain, which runs loadExpense, then loadAllowanceTypes, then
     * matchAllowanceType, then this method. The deductions must be regenerated before
     * recalculateAmount, because calculateAmount reads them from deductionsStateLiveData.
     */
    private fun onExpenseLoaded(expense: Allowance, rate: AllowanceRate) {
        loadingLiveData.value = false
        this.expense = expense
        selectedAllowanceType = rate
        intention = expense.intent.orEmpty()
        summaryItemsLiveData.value = buildSummaryItems(isDailyAllowance())
        expenseStateLiveData.value = AllowanceDetailsSummaryInputDataContainer(expense, isDailyAllowance())
        val start = expense.start
        val end = expense.end
        if (start != null && end != null) {
            generateDeductionList(start, end)
        }
        recalculateAmount(expense.start, expense.end)
    }

    /**
     * Non-daily rates get a second meals tab, which is where the per-day deductions are edited.
     */
    private fun buildSummaryItems(isDaily: Boolean): List<PagingTabItem> {
        val items = ArrayList<PagingTabItem>()
        items.add(PagingTabItem(normalize("summary_title"), AllowanceTab.summary))
        if (!isDaily) {
            items.add(PagingTabItem(normalize("meals"), AllowanceTab.meals))
        }
        return items
    }

    /**
     * Replaces any pending delete and raises the deleting flag. Success or failure is reported
     * through handleDeleteResult or handleDeleteError.
     */
    private fun deleteAllowance2(id: Int) {
        deleteDisposable?.dispose()
        deletingLiveData.value = true
        deleteDisposable = expenseRepository.submitExpense(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isSuccess -> handleDeleteResult(isSuccess) },
                { error -> handleDeleteError(error) }
            )
    }

    private fun handleUpdateResult(isSuccess: Boolean, expenseType: String) {
        savingLiveData.value = false
        if (isSuccess) {
            trackUpdateAllowance(expenseType)
            saveSuccessEvent.call()
        } else {
            errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    private fun handleUpdateError(error: Throwable) {
        savingLiveData.value = false
        errorEvent.value = error
    }

    /**
     * Only the allowance fetch starts here. The loading flag stays true until the rate list
     * arrives and matching finishes, or until either step fails.
     */
    private fun loadExpense(id: Int) {
        loadDisposable?.dispose()
        loadingLiveData.value = true
        loadDisposable = expenseRepository.getAllowance(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { expense -> loadAllowanceTypes(expense) },
                { error -> handleLoadError(error) }
            )
    }

    /**
     * Does nothing when there is no expenseId, so no validation events fire either.
     */
    private fun updateAllowance() {
        val id = expenseId
        if (id != null) {
            updateAllowance(
                id,
                startDate,
                endDate,
                expense.allowanceType ?: "",
                isDailyAllowance(),
                intention,
                expense.country ?: "",
                expense.totalAmount ?: 0.0,
                expense.currency ?: "",
                deductionsStateLiveData.value?.deductions.orEmpty()
            )
        }
    }

    private fun updateAllowance(
        id: Int,
        start: Date,
        end: Date,
        expenseType: String,
        isDaily: Boolean,
        intention: String,
        country: String,
        amount: Double,
        currency: String,
        deductions: List<Deduction>
    ) {
        updateDisposable?.dispose()
        if (validateInput(isDaily, start, end, intention)) {
            savingLiveData.value = true
            updateDisposable = expenseRepository.updateAllowance(
                id, start, end, expenseType, intention, country, amount, currency, deductions
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { isSuccess -> handleUpdateResult(isSuccess, expenseType) },
                    { error -> handleUpdateError(error) }
                )
        }
    }

    /**
     * Fetches every rate so that matchAllowanceType can find the loaded allowance's rate by name.
     * Errors share the load error path.
     */
    private fun loadAllowanceTypes(expense: Allowance) {
        typesDisposable?.dispose()
        typesDisposable = expenseRepository.getAllExpenseRates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { allowanceTypeList -> matchAllowanceType(expense, allowanceTypeList) },
                { error -> handleLoadError(error) }
            )
    }

    /**
     * Add mode starts with hasChanges true so the add button is usable at once. Edit mode starts
     * false and relies on updateSaveButtonState to enable saving.
     */
    private fun updateModeState() {
        when (mode) {
            DetailsActionType.add -> {
                buttonVisibleLiveData.value = true
                buttonTextLiveData.value = normalize("add")
                hasChangesLiveData.value = true
                deleteVisibleLiveData.value = false
            }
            DetailsActionType.edit -> {
                buttonVisibleLiveData.value = true
                buttonTextLiveData.value = normalize("save")
                hasChangesLiveData.value = false
                deleteVisibleLiveData.value = true
            }
            else -> {
                buttonVisibleLiveData.value = false
                buttonTextLiveData.value = null
                deleteVisibleLiveData.value = false
            }
        }
    }

    /**
     * Prefers the rate's name and falls back to the type description from the arguments. If both
     * are null, the title is left unchanged.
     */
    private fun updateTitleFromType() {
        val name = selectedAllowanceType?.name
        if (name != null) {
            expenseTypeNameLiveData.value = name
        } else {
            val fallback = selectedTypeName
            if (fallback != null) {
                expenseTypeNameLiveData.value = fallback
            }
        }
    }

    /**
     * A missing rate or date clears the items and zeroes totalAmount, so a save never sends an
     * amount left over from an earlier state.
     */
    private fun recalculateAmount(start: Date?, end: Date?) {
        val rate = selectedAllowanceType
        if (rate != null && start != null && end != null) {
            val measurement = calculateAmount(
                rate,
                start,
                end,
                deductionsStateLiveData.value?.deductions.orEmpty()
            )
            deductionItemsLiveData.value = listOf(measurement)
            // expense.totalAmount is what save and update send, so it must track every date or
            // deduction change.
            expense.totalAmount = measurement.amount
        } else {
            deductionItemsLiveData.value = emptyList()
            expense.totalAmount = 0.0
        }
    }

    /**
     * The rate is matched on exact name equality. If several rates share a name, the last one in
     * the list wins. No match ends loading with a generic error, and no form state is published.
     */
    private fun matchAllowanceType(expense: Allowance, allowanceTypeList: List<AllowanceRate>) {
        var match: AllowanceRate? = null
        for (rate in allowanceTypeList) {
            val name = rate.name
            val typeName = expense.allowanceType
            if (name != null && typeName != null && name == typeName) {
                match = rate
            }
        }
        if (match != null) {
            onExpenseLoaded(expense, match)
        } else {
            loadingLiveData.value = false
            errorEvent.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Returns on the first failure, so only one event fires per attempt. A daily allowance only
     * needs the start day to be no later than the end day. Any other allowance needs different
     * days and start ≤ end. A blank or whitespace-only intention always fails.
     */
    private fun validateInput(isDaily: Boolean, start: Date, end: Date, intention: String): Boolean {
        if (isDaily) {
            if (start.startOfDay() > end.startOfDay()) {
                invalidDateRangeEvent.call()
                return false
            }
        } else {
            if (start.isSameDay(end)) {
                invalidRangeEvent.call()
                return false
            }
            if (start > end) {
                invalidDateRangeEvent.call()
                return false
            }
        }
        if (intention.trim().isEmpty()) {
            reasonMissingEvent.call()
            return false
        }
        return true
    }

    /**
     * Only signals whether anything differs. The save itself runs when the view calls
     * onConfirmDelete.
     */
    fun onSaveClicked() {
        if (hasUnsavedChanges()) changesEvent.call() else noChangesEvent.call()
    }

    /**
     * Publishes the current id so the view can confirm and then call deleteAllowance with it.
     * Without an id, only refreshEvent fires.
     */
    fun onDeleteRequested() {
        refreshEvent.call()
        expenseId?.let { selectedIdEvent.value = it }
    }

    /**
     * With an id, the allowance is loaded and the fresh-form setup below is skipped.
     */
    fun initialize() {
        updateTitleFromType()
        updateModeState()

        expenseId?.let { id ->
            loadExpense(id)
            return
        }

        summaryItemsLiveData.value = buildSummaryItems(isDailyAllowance())

        expense = Allowance()
        // A new daily allowance ends one hour after it starts, and any other kind starts and ends
        // at the same instant. In both cases the span is under 24 h, so generateDeductionList
        // publishes an empty list.
        val start = Date().toUtc()
        val end = if (isDailyAllowance()) start.addHours(1) else start
        expense.start = start
        expense.end = end
        expense.allowanceType = selectedAllowanceType?.name
        expense.currency = selectedAllowanceType?.currency
        expense.country = selectedAllowanceType?.country
        intention = ""
        expense.intent = ""
        expenseStateLiveData.value = AllowanceDetailsSummaryInputDataContainer(expense, isDailyAllowance())

        generateDeductionList(start, end)
        recalculateAmount(expense.start, expense.end)
    }

    /**
     * The deleting flag is also raised inside deleteAllowance2, so setting it here just makes it
     * visible before the call.
     */
    fun deleteAllowance(id: Int) {
        deletingLiveData.value = true
        deleteAllowance2(id)
    }

    /**
     * Routes to create or update depending on mode. In view or null mode, only refreshEvent fires.
     */
    fun onConfirmDelete() {
        refreshEvent.call()
        when (mode) {
            DetailsActionType.add -> saveNewAllowance()
            DetailsActionType.edit -> updateAllowance()
            else -> {}
        }
    }

    /**
     * The deductions are regenerated before the amount is recalculated, because the calculation
     * reads the regenerated list.
     */
    fun onDateRangeChanged(start: Date, end: Date) {
        startDate = start
        endDate = end
        generateDeductionList(start, end)
        recalculateAmount(start, end)
        updateSaveButtonState()
    }

    /**
     * Replaces the whole deduction list, then recomputes the amount and the edit-mode change flag
     * from it.
     */
    fun onDeductionsChanged(deductionsList: List<Deduction>) {
        deductionsStateLiveData.value = AllowanceDeductionsInput(deductionsList)
        recalculateAmount(startDate, endDate)
        updateSaveButtonState()
    }

    fun onIntentionChanged(intention: String) {
        this.intention = intention
        updateSaveButtonState()
    }

    /**
     * A null input clears the rate, the type description, the id and the mode. Clearing the mode
     * selects the view branches.
     */
    fun applyArguments(input: AllowanceTypeInput?) {
        selectedAllowanceType = input?.allowanceType
        selectedTypeName = input?.allowanceTypeDescription
        expenseId = input?.allowanceId
        mode = input?.allowanceDetailsActionType
    }

    /**
     * Disposes every outstanding request so none can post results after the ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        typesDisposable?.dispose()
        saveDisposable?.dispose()
        updateDisposable?.dispose()
        deleteDisposable?.dispose()
    }

    /**
     * Analytics payload maps pre-filled in their initializers. They are built fresh for each
     * logged event.
     */
    private class CreateAllowanceParams(expenseType: String) : HashMap<String, String>() {
        init {
            put("ExpenseType", expenseType)
        }
    }

    private class DeleteExpenseParams : HashMap<String, String>() {
        init {
            put("ExpenseKind", "Allowance")
        }
    }

    private class UpdateAllowanceParams(expenseType: String) : HashMap<String, String>() {
        init {
            put("ExpenseType", expenseType)
        }
    }
}
