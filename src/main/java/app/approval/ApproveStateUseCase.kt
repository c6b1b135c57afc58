package app.approval

import app.fleet2.ApprovalPermissions
import app.quatevel.FenviLioStateResult
import app.quatevel.TripsApprovePeriodState

class ApproveStateUseCase(
    private val internalStateConverterUseCase: ApproveStateConverter,
    private val quateVelConverterUseCase: QuateVelConverter
) {

    /**
     * The internal period status and the per-partner statuses are converted independently. An
     * empty partner list gives an empty map.
     */
    fun combine(
        approvePeriodState: ApprovalPermissions,
        fenviLioStateResults: List<FenviLioStateResult>
    ): TripsApprovePeriodState {
        return TripsApprovePeriodState(
            internalStateConverterUseCase.convert(approvePeriodState),
            quateVelConverterUseCase.convertAll(fenviLioStateResults)
        )
    }
}
