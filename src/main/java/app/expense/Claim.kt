/*
 * Holds the fields shared by the Expense and Allowance claims, each mapped to its JSON key by
 * SerializedName. Ids default to -1 and the enum fields to their unspecified value, and a claim
 * keeps these values when the JSON lacks those keys. Id, user name, state and image have private
 * setters, so callers can read them but not change them. userId and created are private with no
 * accessor here, so only reflection such as Gson reaches them.
 */
package app.expense

import app.fleet2.ApprovalStatus
import app.fleet2.CostType
import app.fleet2.MileageCostType
import java.util.Date
import com.google.gson.annotations.SerializedName

open class Claim {

    @SerializedName("Id")
    var id: Int = -1
        private set

    @SerializedName("Type")
    var claimType: MileageCostType = MileageCostType.unspecified

    @SerializedName("UserId")
    private var userId: Int = -1

    @SerializedName("UserName")
    var userName: String? = null
        private set

    @SerializedName("Kind")
    var kind: CostType = CostType.unspecified

    @SerializedName("Created")
    private var created: Date? = null

    @SerializedName("Intent")
    var intent: String? = null

    @SerializedName("CurrentType")
    var currentType: String? = null

    @SerializedName("ExpenseDate")
    var expenseDate: Date? = null

    @SerializedName("TotalAmount")
    var totalAmount: Double? = null

    @SerializedName("State")
    var state: ApprovalStatus = ApprovalStatus.unspecified
        private set

    @SerializedName("Image")
    var image: String? = null
        private set

    @SerializedName("Start")
    var start: Date? = null

    @SerializedName("End")
    var end: Date? = null

    @SerializedName("Currency")
    var currency: String? = null

    @SerializedName("CurrentTypeDescription")
    var currentTypeDescription: String? = null

    /**
     * Has no SerializedName, so Gson uses the property name modified as the JSON key whenever it
     * serializes this field.
     */
    var modified: Boolean = false

}
