package app.expense

import ww.c_2

/**
 * Rate fields are read-only outside this class. The nullable amounts stay null when their keys
 * carry no value.
 */
class AllowanceRate : BaseExpenseType() {

    @c_2("IsDayAllowance")
    var isDayAllowance: Boolean = false
        private set

    @c_2("Currency")
    var currency: String? = null
        private set

    @c_2("FullDailyAllowanceAmount")
    var fullDailyAllowanceAmount: Double? = null
        private set

    /**
     * Breakfast, lunch and dinner deductions are separate nullable values, and none is derived
     * from fullDailyAllowanceAmount here.
     */
    @c_2("BreakfastDeduction")
    var breakfastDeduction: Double? = null
        private set

    @c_2("LunchDeduction")
    var lunchDeduction: Double? = null
        private set

    @c_2("DinnerDeduction")
    var dinnerDeduction: Double? = null
        private set

    @c_2("Country")
    var country: String? = null
        private set
}
