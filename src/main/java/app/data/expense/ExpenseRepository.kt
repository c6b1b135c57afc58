/*
 * Declares the reactive contract for expense and allowance records: create, read, update and
 * delete, listing by date range or approval state, rate lookups, and state-and-note changes. Every
 * call returns an RxJava Single, which yields one value or one error.
 */
package app.data.expense

import app.expense.Allowance
import app.expense.AllowanceRate
import app.expense.Claim
import app.expense.Deduction
import app.expense.Expense
import app.expense.ExpenseRate
import app.fleet2.ApprovalStatus
import app.fleet2.FileInfo
import io.reactivex.Single
import java.util.Date

interface ExpenseRepository {
    fun deleteAllowance(allowanceId: Int): Single<Boolean>
    fun deleteExpense(expenseId: Int): Single<Boolean>

    /**
     * Allowances take a start and an end Date plus a list of Deduction objects, while expenses
     * take a single date, amounts, participants and files.
     */
    fun createAllowance(start: Date, end: Date, allowanceType: String, intent: String, country: String, deductionsAmount: Double, currency: String, deductionsList: List<Deduction>): Single<Int>
    fun createExpense(expenseType: String, intent: String, expenseDate: Date, money: Double, vat: Double, count: Int, checked: Boolean, currency: String, participantNames: List<String>, filesList: List<FileInfo>): Single<Int>

    fun updateAllowance(allowanceId: Int, start: Date, end: Date, allowanceType: String, intent: String, country: String, deductionsAmount: Double, currency: String, deductionsList: List<Deduction>): Single<Boolean>
    /**
     * The argument order differs from createExpense: currency comes before count and checked here,
     * so positional calls cannot be copied between the two.
     */
    fun updateExpense(expenseId: Int, expenseType: String, intent: String, expenseDate: Date, money: Double, vat: Double, currency: String, count: Int, checked: Boolean, participantNames: List<String>, filesList: List<FileInfo>): Single<Boolean>

    fun getAllowance(allowanceId: Int): Single<Allowance>
    fun getExpense(expenseId: Int): Single<Expense>


    /**
     * Takes a date range and an ApprovalStatus, while getExpensesByState takes the status alone.
     */
    fun getExpenseList(start: Date, end: Date, state: ApprovalStatus): Single<List<Claim>>
    fun addNote(state: Int, note: String, noteId: Int): Single<Boolean>
    fun getAllExpenseRates(): Single<List<AllowanceRate>>
    fun getAllAllowanceRates(): Single<List<ExpenseRate>>
    fun getExpensesByState(state: ApprovalStatus): Single<List<Claim>>

    fun submitExpense(note: Int): Single<Boolean>
    fun updateNote(state: Int, note: String, noteId: Int): Single<Boolean>
}
