/*
 * Builds one TripsApprovePeriodState from the internal approval status and the converted partner
 * report states, using the two injected converters.
 */
package app.approval

import app.fleet2.ApprovalPermissions
import app.partnerstates.PartnerReportStateResult
import app.partnerstates.TripsApprovePeriodState

class ApproveStateUseCase(
    private val internalStateConverterUseCase: ApproveStateConverter,
    private val quateVelConverterUseCase: PartnerStateConverter
) {

    /**
     * Each call runs both conversions independently. Because the permissions argument is non-null,
     * the converter's null branch is never reached from here.
     */
    fun combine(
        approvePeriodState: ApprovalPermissions,
        fenviLioStateResults: List<PartnerReportStateResult>
    ): TripsApprovePeriodState {
        return TripsApprovePeriodState(
            internalStateConverterUseCase.convert(approvePeriodState),
            quateVelConverterUseCase.convertAll(fenviLioStateResults)
        )
    }
}
