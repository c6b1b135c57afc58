/*
 * Pairs the overall approval status with a status per leasing company; Gson maps them to the keys
 * InternalState and PartnerStates.
 */
package app.partnerstates

import app.fleet2.LeasingCompany
import com.google.gson.annotations.SerializedName

data class TripsApprovePeriodState(
    @SerializedName("InternalState") val internalState: PeriodApprovalStatus,
    @SerializedName("PartnerStates") val partnerStates: Map<LeasingCompany, TripsApproveStatus>
)
