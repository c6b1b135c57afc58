package app.fleet.report

import ww.c_2

class ChargeItem {

    @c_2("Description")
    val description: String? = null

    /**
     * A whole Int that defaults to 0, so there is no fractional part.
     */
    @c_2("Amount")
    val amount: Int? = 0
}
