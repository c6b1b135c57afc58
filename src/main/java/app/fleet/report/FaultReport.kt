package app.fleet.report

import ww.c_2

class FaultReport {

    @c_2("FaultCodes")
    val faultCodes: FaultGroup? = null

    /**
     * Defaults to an empty list, unlike faultCodes, which defaults to null.
     */
    @c_2("Alarms")
    val alarms: List<ChargeItem> = emptyList()
}
