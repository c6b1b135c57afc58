package app.expense

import com.google.gson.annotations.SerializedName

/**
 * Adds allowance fields to the shared Claim fields. Only allowanceType and country can be set from
 * outside this class.
 */
class Allowance : Claim() {

    @SerializedName("AllowanceType")
    var allowanceType: String? = null

    @SerializedName("AllowanceTypeDescription")
    var allowanceTypeDescription: String? = null
        private set

    @SerializedName("Country")
    var country: String? = null

    /**
     * Stays -1 unless a value for the annotated key is filled in. Other code can neither read nor
     * change it.
     */
    @SerializedName("AllowanceId")
    private var allowanceId = -1

    @SerializedName("Deductions")
    var deductions: List<Deduction> = emptyList()
        private set

    @SerializedName("StateHistory")
    var stateHistory: List<StateChange> = emptyList()
        private set

}
