package app.data.expense

import app.expense.Allowance
import app.expense.AllowanceRate
import app.expense.Claim
import app.expense.Deduction
import app.expense.Expense
import app.expense.ExpenseRate
import app.fleet2.ApprovalStatus
import app.fleet2.FileInfo
import nz.i_2
import java.util.Date

interface ExpenseRepository {
    fun deleteAllowance(allowanceId: Int): i_2<Boolean>
    fun deleteExpense(expenseId: Int): i_2<Boolean>

    /**
     * Create calls yield an Int, while update and delete calls yield a Boolean.
     */
    fun createAllowance(start: Date, end: Date, allowanceType: String, intent: String, country: String, deductionsAmount: Double, currency: String, deductionsList: List<Deduction>): i_2<Int>
    fun createExpense(expenseType: String, intent: String, expenseDate: Date, money: Double, vat: Double, count: Int, checked: Boolean, currency: String, participantNames: List<String>, filesList: List<FileInfo>): i_2<Int>

    fun updateAllowance(allowanceId: Int, start: Date, end: Date, allowanceType: String, intent: String, country: String, deductionsAmount: Double, currency: String, deductionsList: List<Deduction>): i_2<Boolean>
    /**
     * Parameter order differs from createExpense: currency comes before count and checked here.
     */
    fun updateExpense(expenseId: Int, expenseType: String, intent: String, expenseDate: Date, money: Double, vat: Double, currency: String, count: Int, checked: Boolean, participantNames: List<String>, filesList: List<FileInfo>): i_2<Boolean>

    fun getAllowance(allowanceId: Int): i_2<Allowance>
    fun getExpense(expenseId: Int): i_2<Expense>


    fun getExpenseList(start: Date, end: Date, state: ApprovalStatus): i_2<List<Claim>>
    /**
     * state is a raw Int here, unlike the ApprovalStatus the list queries take.
     */
    fun addNote(state: Int, note: String, noteId: Int): i_2<Boolean>
    fun getAllExpenseRates(): i_2<List<AllowanceRate>>
    fun getAllAllowanceRates(): i_2<List<ExpenseRate>>
    fun getExpensesByState(state: ApprovalStatus): i_2<List<Claim>>

    fun submitExpense(note: Int): i_2<Boolean>
    fun updateNote(state: Int, note: String, noteId: Int): i_2<Boolean>
}
