/*
 * Holds an allowance rate read from JSON on top of the BaseExpenseType fields: a day-allowance
 * flag, currency, country, full daily amount and the breakfast, lunch and dinner deductions. Every
 * setter is private, so outside code can only read these values.
 */
package app.expense

import com.google.gson.annotations.SerializedName

class AllowanceRate : BaseExpenseType() {

    @SerializedName("IsDayAllowance")
    var isDayAllowance: Boolean = false
        private set

    @SerializedName("Currency")
    var currency: String? = null
        private set

    @SerializedName("FullDailyAllowanceAmount")
    var fullDailyAllowanceAmount: Double? = null
        private set

    @SerializedName("BreakfastDeduction")
    var breakfastDeduction: Double? = null
        private set

    @SerializedName("LunchDeduction")
    var lunchDeduction: Double? = null
        private set

    @SerializedName("DinnerDeduction")
    var dinnerDeduction: Double? = null
        private set

    @SerializedName("Country")
    var country: String? = null
        private set
}
