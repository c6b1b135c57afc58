/*
 * Declares a Retrofit interface for an expense service, with nested Gson request bodies. Every
 * call is an HTTP POST under one ASMX path. Each method returns an RxJava Single, so no request is
 * sent until something subscribes. The Single then emits either the decoded response or an error.
 * The @SerializedName strings, not the Kotlin property names, set the JSON keys the server
 * receives, so editing an annotation changes the wire format. Add calls emit an Int, while
 * updates, deletes and state changes emit a Boolean.
 */
package app.api2

import app.expense.Allowance
import app.expense.AllowanceRate
import app.expense.Claim
import app.expense.Deduction
import app.expense.Expense
import app.expense.ExpenseRate
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface ExpenseApi {


    /**
     * Serialized as {"expenseId": n} and sent by deleteExpense; ids travel in the JSON body rather
     * than the URL, as for every method here.
     */
    data class DeleteExpenseBody(
        @SerializedName("expenseId")
        val expenseId: Int
    )

    data class DeleteAllowanceBody(
        @SerializedName("allowanceId")
        val allowanceId: Int
    )

    /**
     * Used by setExpenseState. The state is a raw Int with no mapping here, so the server decides
     * what it means. The note is non-null, so a caller with nothing to add must still pass a
     * string.
     */
    data class SetExpenseStateBody(
        @SerializedName("state")
        val state: Int,
        @SerializedName("note")
        val note: String,
        @SerializedName("expenseId")
        val expenseId: Int
    )

    /**
     * Same shape as SetExpenseStateBody, keyed by allowanceId instead; sent by setAllowanceState.
     */
    data class SetAllowanceStateBody(
        @SerializedName("state")
        val state: Int,
        @SerializedName("note")
        val note: String,
        @SerializedName("allowanceId")
        val allowanceId: Int
    )

    data class GetExpenseBody(
        @SerializedName("expenseId")
        val expenseId: Int,
    )

    /**
     * Sent by addExpense. Dates and currency are plain strings passed through unformatted, so the
     * caller must already match the server's format. The property filesList is written to JSON
     * under the key "files".
     */
    data class AddExpenseBody(
        @SerializedName("expenseType")
        val expenseType: String,
        @SerializedName("intent")
        val intent: String,
        @SerializedName("expenseDate")
        val expenseDate: String,
        @SerializedName("totalAmount")
        val totalAmount: Double,
        @SerializedName("vatAmount")
        val vatAmount: Double,
        @SerializedName("paymentType")
        val paymentType: Int,
        @SerializedName("isRepresentation")
        val isRepresentation: Boolean,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("participantNames")
        val participantNames: List<String>,
        @SerializedName("files")
        val filesList: List<FileBody>
    )

    /**
     * Same keys as AddExpenseBody plus expenseId. The property order differs, which only changes
     * the key order inside the JSON object.
     */
    data class UpdateExpenseBody(
        @SerializedName("expenseId")
        val expenseId: Int,
        @SerializedName("expenseType")
        val expenseType: String,
        @SerializedName("intent")
        val intent: String,
        @SerializedName("expenseDate")
        val expenseDate: String,
        @SerializedName("totalAmount")
        val totalAmount: Double,
        @SerializedName("vatAmount")
        val vatAmount: Double,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("paymentType")
        val paymentType: Int,
        @SerializedName("isRepresentation")
        val isRepresentation: Boolean,
        @SerializedName("participantNames")
        val participantNames: List<String>,
        @SerializedName("files")
        val filesList: List<FileBody>,
    )

    /**
     * Sent by addAllowance. Deductions go out as AllowanceDeductionBody, whereas
     * UpdateAllowanceBody sends app.expense.Deduction, so each call serializes whatever keys its
     * own class declares.
     */
    data class AddAllowanceBody(
        @SerializedName("start")
        val start: String,
        @SerializedName("end")
        val end: String,
        @SerializedName("allowanceType")
        val allowanceType: String,
        @SerializedName("intent")
        val intent: String,
        @SerializedName("country")
        val country: String,
        @SerializedName("totalAmount")
        val totalAmount: Double,
        // The server expects this key spelled "curency"
        @SerializedName("curency")
        val currency: String,
        @SerializedName("deductions")
        val deductionsList: List<AllowanceDeductionBody>,
    )

    /**
     * Keeps the "curency" key used by AddAllowanceBody; changing that annotation would change the
     * key sent on update.
     */
    data class UpdateAllowanceBody(
        @SerializedName("allowanceId")
        val allowanceId: Int,
        @SerializedName("start")
        val start: String,
        @SerializedName("end")
        val end: String,
        @SerializedName("allowanceType")
        val allowanceType: String,
        @SerializedName("intent")
        val intent: String,
        @SerializedName("country")
        val country: String,
        @SerializedName("totalAmount")
        val totalAmount: Double,
        @SerializedName("curency")
        val currency: String,
        @SerializedName("deductions")
        val deductionsList: List<Deduction>
    )

    data class GetAllowanceBody(
        @SerializedName("allowanceId")
        val allowanceId: Int,
    )

    data class UnApproveExpenseBody(
        @SerializedName("expenseId")
        val expenseId: Int
    )




    /**
     * Filters history by a start/end range given as strings and by a state Int. All three are
     * non-null, so none can be left out of the JSON.
     */
    data class GetExpenseHistoryForUserBody(
        @SerializedName("start")
        val start: String,
        @SerializedName("end")
        val end: String,
        @SerializedName("state")
        val state: Int
    )

    data class GetExpensesForStateBody(
        @SerializedName("state")
        val state: Int
    )

    @POST("/ExternalServices/Expenses.asmx/GetAvailableExpenseTypes")
    fun getExpenseTypes(): Single<List<ExpenseRate>>

    @POST("/ExternalServices/Expenses.asmx/GetAvailableAllowanceTypes")
    fun getAllowanceTypes(): Single<List<AllowanceRate>>

    @POST("/ExternalServices/Expenses.asmx/GetExpenseHistoryForUser")
    fun getExpenseHistoryForUser(@Body body: GetExpenseHistoryForUserBody): Single<List<Claim>>

    @POST("/ExternalServices/Expenses.asmx/DeleteAllowance")
    fun deleteAllowance(@Body body: DeleteAllowanceBody): Single<Boolean>

    @POST("/ExternalServices/Expenses.asmx/GetExpensesForState")
    fun getExpensesForState(@Body body: GetExpensesForStateBody): Single<List<Claim>>

    @POST("/ExternalServices/Expenses.asmx/UpdateAllowance")
    fun updateAllowance(@Body body: UpdateAllowanceBody): Single<Boolean>

    @POST("/ExternalServices/Expenses.asmx/SetAllowanceState")
    fun setAllowanceState(@Body body: SetAllowanceStateBody): Single<Boolean>

    @POST("/ExternalServices/Expenses.asmx/GetAllowance")
    fun getAllowance(@Body body: GetAllowanceBody): Single<Allowance>

    @POST("/ExternalServices/Expenses.asmx/UnApproveExpense")
    fun unApproveExpense(@Body body: UnApproveExpenseBody): Single<Boolean>

    /**
     * Emits a bare Int from the response. HTTP failures reach the subscriber through the Single's
     * error path, not as a value.
     */
    @POST("/ExternalServices/Expenses.asmx/AddExpense")
    fun addExpense(@Body body: AddExpenseBody): Single<Int>

    @POST("/ExternalServices/Expenses.asmx/DeleteExpense")
    fun deleteExpense(@Body body: DeleteExpenseBody): Single<Boolean>

    @POST("/ExternalServices/Expenses.asmx/AddAllowance")
    fun addAllowance(@Body body: AddAllowanceBody): Single<Int>

    @POST("/ExternalServices/Expenses.asmx/SetExpenseState")
    fun setExpenseState(@Body body: SetExpenseStateBody): Single<Boolean>

    @POST("/ExternalServices/Expenses.asmx/UpdateExpense")
    fun updateExpense(@Body body: UpdateExpenseBody): Single<Boolean>

    @POST("/ExternalServices/Expenses.asmx/GetExpense")
    fun getExpense(@Body body: GetExpenseBody): Single<Expense>


}
