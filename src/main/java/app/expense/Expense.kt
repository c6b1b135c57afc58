package app.expense

import app.fleet2.ActorType
import app.fleet2.FileInfo
import ww.c_2

/**
 * Adds expense fields to Claim. expenseType and expenseId are private and are not exposed.
 */
class Expense : Claim() {

    @c_2("ExpenseType")
    private var expenseType: String? = null

    @c_2("ExpenseTypeDescription")
    var expenseTypeDescription: String? = null
        private set

    @c_2("VatAmount")
    var vatAmount: Double? = null
        private set

    @c_2("IsRepresentation")
    var isRepresentation: Boolean = false

    @c_2("ExpenseId")
    private var expenseId: Int = -1

    @c_2("PaymentType")
    var paymentType: ActorType = ActorType.unspecified

    /**
     * The key is singular, but it holds a list of names. The list defaults to empty, not null.
     */
    @c_2("ParticipantName")
    var participantNames: List<String> = emptyList()
        private set

    @c_2("StateHistory")
    var stateHistory: List<StateChange> = emptyList()
        private set

    @c_2("Files")
    var files: List<FileInfo> = emptyList()
        private set

}
