/*
 * Extends Claim with expense fields: type and its description, VAT amount, representation flag,
 * payment type, participant names, state history and attached files. The lists start empty, so an
 * expense read from JSON without those keys holds empty lists rather than null.
 */
package app.expense

import app.fleet2.ActorType
import app.fleet2.FileInfo
import com.google.gson.annotations.SerializedName

class Expense : Claim() {

    @SerializedName("ExpenseType")
    private var expenseType: String? = null

    @SerializedName("ExpenseTypeDescription")
    var expenseTypeDescription: String? = null
        private set

    @SerializedName("VatAmount")
    var vatAmount: Double? = null
        private set

    @SerializedName("IsRepresentation")
    var isRepresentation: Boolean = false

    @SerializedName("ExpenseId")
    private var expenseId: Int = -1

    @SerializedName("PaymentType")
    var paymentType: ActorType = ActorType.unspecified

    /**
     * The JSON key is singular, but it holds the whole list of participant names.
     */
    @SerializedName("ParticipantName")
    var participantNames: List<String> = emptyList()
        private set

    @SerializedName("StateHistory")
    var stateHistory: List<StateChange> = emptyList()
        private set

    @SerializedName("Files")
    var files: List<FileInfo> = emptyList()
        private set

}
