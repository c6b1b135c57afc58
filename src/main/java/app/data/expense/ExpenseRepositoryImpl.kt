/*
 * Implements ExpenseRepository as a thin adapter over ExpenseApi: most methods pack their
 * arguments into the matching request body and return the API's Single unchanged. Dates become
 * text in one fixed timestamp pattern before they are sent, allowance deductions are copied into
 * request bodies on creation, and file lists pass through FileInfo.toDtoList. The single-item
 * reads also tag the loaded object with its CostType. No state is kept besides the injected
 * ExpenseApi, so the calls need no particular order.
 */
package app.data.expense

import app.api2.AllowanceDeductionBody
import app.api2.ExpenseApi
import app.api2.ExpenseApi.AddAllowanceBody
import app.api2.ExpenseApi.AddExpenseBody
import app.api2.ExpenseApi.DeleteAllowanceBody
import app.api2.ExpenseApi.DeleteExpenseBody
import app.api2.ExpenseApi.GetAllowanceBody
import app.api2.ExpenseApi.GetExpenseBody
import app.api2.ExpenseApi.GetExpenseHistoryForUserBody
import app.api2.ExpenseApi.GetExpensesForStateBody
import app.api2.ExpenseApi.SetAllowanceStateBody
import app.api2.ExpenseApi.SetExpenseStateBody
import app.api2.ExpenseApi.UnApproveExpenseBody
import app.api2.ExpenseApi.UpdateAllowanceBody
import app.api2.ExpenseApi.UpdateExpenseBody
import app.expense.Allowance
import app.expense.AllowanceRate
import app.expense.Claim
import app.expense.Deduction
import app.expense.Expense
import app.expense.ExpenseRate
import app.fleet2.ApprovalStatus
import app.fleet2.CostType
import app.fleet2.FileInfo
import app.json.DateUtils2
import io.reactivex.Single
import java.util.ArrayList
import java.util.Date

/**
 * Every method delegates to the injected ExpenseApi, so API errors reach subscribers unchanged in
 * the returned Single.
 */
class ExpenseRepositoryImpl(private val apiExpense: ExpenseApi) : ExpenseRepository {
    override fun getExpenseList(start: Date, end: Date, state: ApprovalStatus): Single<List<Claim>> {
        // The pattern gives millisecond precision and appends Z as literal text; whether the Date
        // is shifted to UTC first depends on DateUtils2.formatDate. A change of pattern here must
        // also be made in the four other methods that repeat it.
        val dateFrom = DateUtils2.formatDate(start, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val dateTo = DateUtils2.formatDate(end, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // ApprovalStatus is sent as its value property, not as the enum itself; getExpensesByState
        // does the same.
        return apiExpense.getExpenseHistoryForUser(GetExpenseHistoryForUserBody(start = dateFrom, end = dateTo, state = state.value))
    }

    override fun addNote(state: Int, note: String, noteId: Int): Single<Boolean> {
        return apiExpense.setAllowanceState(SetAllowanceStateBody(allowanceId = noteId, note = note, state = state))
    }

    override fun getAllExpenseRates(): Single<List<AllowanceRate>> {
        return apiExpense.getAllowanceTypes()
    }

    override fun getAllAllowanceRates(): Single<List<ExpenseRate>> {
        return apiExpense.getExpenseTypes()
    }

    override fun getExpensesByState(state: ApprovalStatus): Single<List<Claim>> {
        return apiExpense.getExpensesForState(GetExpensesForStateBody(state = state.value))
    }

    override fun deleteAllowance(allowanceId: Int): Single<Boolean> {
        return apiExpense.deleteAllowance(DeleteAllowanceBody(allowanceId = allowanceId))
    }

    override fun deleteExpense(expenseId: Int): Single<Boolean> {
        return apiExpense.deleteExpense(DeleteExpenseBody(expenseId = expenseId))
    }

    override fun createAllowance(start: Date, end: Date, allowanceType: String, intent: String, country: String, deductionsAmount: Double, currency: String, deductionsList: List<Deduction>): Single<Int> {

        val dateFrom = DateUtils2.formatDate(start, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val dateTo = DateUtils2.formatDate(end, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        // Each Deduction is copied field by field into an AllowanceDeductionBody in the order
        // date, breakfast, lunch, dinner, accommodation. An empty deductionsList gives an empty
        // list in the body, not null.
        val dd = ArrayList<AllowanceDeductionBody>()

        for (d in deductionsList) {
            dd.add(AllowanceDeductionBody(d.deductionDate, d.deductBreakfast, d.deductLunch, d.deductDinner, d.deductAccommodation))
        }

        // deductionsAmount is sent as the body's totalAmount, so the name changes at this
        // boundary.
        return apiExpense.addAllowance(AddAllowanceBody(start = dateFrom, end = dateTo, allowanceType = allowanceType, intent = intent, country = country, totalAmount = deductionsAmount, currency = currency, deductionsList = dd))
    }

    override fun createExpense(expenseType: String, intent: String, expenseDate: Date, money: Double, vat: Double, count: Int, checked: Boolean, currency: String, participantNames: List<String>, filesList: List<FileInfo>): Single<Int> {
        val formattedDate = DateUtils2.formatDate(expenseDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        // AddExpenseBody is built positionally, so its parameter order must match this argument
        // order exactly.
        return apiExpense.addExpense(AddExpenseBody(expenseType, intent, formattedDate, money, vat, count, checked, currency, participantNames, FileInfo.toDtoList(filesList)))
    }

    override fun updateAllowance(allowanceId: Int, start: Date, end: Date, allowanceType: String, intent: String, country: String, deductionsAmount: Double, currency: String, deductionsList: List<Deduction>): Single<Boolean> {
        // Formats both bounds as createAllowance does, and deductionsAmount again maps to
        // totalAmount.
        val dateFrom = DateUtils2.formatDate(start, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val dateTo = DateUtils2.formatDate(end, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        return apiExpense.updateAllowance(UpdateAllowanceBody(allowanceId = allowanceId, start = dateFrom, end = dateTo, allowanceType = allowanceType, intent = intent, country = country, totalAmount = deductionsAmount, currency = currency, deductionsList = deductionsList))
    }

    override fun updateExpense(expenseId: Int, expenseType: String, intent: String, expenseDate: Date, money: Double, vat: Double, currency: String, count: Int, checked: Boolean, participantNames: List<String>, filesList: List<FileInfo>): Single<Boolean> {

        val formattedDate = DateUtils2.formatDate(expenseDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        // Positional like the create call, but with currency before count and checked, matching
        // the order of updateExpense's own parameters.
        return apiExpense.updateExpense(UpdateExpenseBody(expenseId, expenseType, intent, formattedDate, money, vat, currency, count, checked, participantNames, FileInfo.toDtoList(filesList)))
    }

    // Marks the loaded item with its cost type before passing it on
    override fun getExpense(expenseId: Int): Single<Expense> {
        // flatMap runs only when the API emits an Expense; on error the block is skipped. The tag
        // is set on the emitted object, and Single.just passes that same instance on, so every
        // success carries CostType.expense.
        return apiExpense.getExpense(GetExpenseBody(expenseId = expenseId)).flatMap {
            it.kind = CostType.expense
            Single.just(it)
        }
    }


    override fun getAllowance(allowanceId: Int): Single<Allowance> {
        // Same pattern as getExpense with CostType.allowance, so objects from the two reads differ
        // in their kind field.
        return apiExpense.getAllowance(GetAllowanceBody(allowanceId = allowanceId)).flatMap {
            it.kind = CostType.allowance
            Single.just(it)

        }
    }

    override fun submitExpense(note: Int): Single<Boolean> {
        return apiExpense.deleteAllowance(DeleteAllowanceBody(allowanceId = note))
    }

    override fun updateNote(state: Int, note: String, noteId: Int): Single<Boolean> {
        return apiExpense.setExpenseState(SetExpenseStateBody(state = state, note = note, expenseId = noteId))
    }
}
