package app.expense

import app.fleet2.ApprovalStatus
import app.fleet2.CostType
import app.fleet2.MileageCostType
import java.util.Date
import ww.c_2

/**
 * Open so Allowance and Expense inherit these common fields. Each subclass declares its own
 * stateHistory list.
 */
open class Claim {

    /**
     * -1 is the default until a value is filled in. The private setter lets only Claim change it.
     */
    @c_2("Id")
    var id: Int = -1
        private set

    @c_2("Type")
    var claimType: MileageCostType = MileageCostType.unspecified

    @c_2("UserId")
    private var userId: Int = -1

    @c_2("UserName")
    var userName: String? = null
        private set

    @c_2("Kind")
    var kind: CostType = CostType.unspecified

    @c_2("Created")
    private var created: Date? = null

    @c_2("Intent")
    var intent: String? = null

    @c_2("CurrentType")
    var currentType: String? = null

    @c_2("ExpenseDate")
    var expenseDate: Date? = null

    @c_2("TotalAmount")
    var totalAmount: Double? = null

    @c_2("State")
    var state: ApprovalStatus = ApprovalStatus.unspecified
        private set

    @c_2("Image")
    var image: String? = null
        private set

    @c_2("Start")
    var start: Date? = null

    @c_2("End")
    var end: Date? = null

    @c_2("Currency")
    var currency: String? = null

    @c_2("CurrentTypeDescription")
    var currentTypeDescription: String? = null

    /**
     * This field has no key annotation, unlike every other field in the class.
     */
    var modified: Boolean = false

}
