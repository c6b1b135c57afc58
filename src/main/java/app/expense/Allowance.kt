package app.expense

import ww.c_2

/**
 * Adds allowance fields to the shared Claim fields. Only allowanceType and country can be set from
 * outside this class.
 */
class Allowance : Claim() {

    @c_2("AllowanceType")
    var allowanceType: String? = null

    @c_2("AllowanceTypeDescription")
    var allowanceTypeDescription: String? = null
        private set

    @c_2("Country")
    var country: String? = null

    /**
     * Stays -1 unless a value for the annotated key is filled in. Other code can neither read nor
     * change it.
     */
    @c_2("AllowanceId")
    private var allowanceId = -1

    @c_2("Deductions")
    var deductions: List<Deduction> = emptyList()
        private set

    @c_2("StateHistory")
    var stateHistory: List<StateChange> = emptyList()
        private set

}
