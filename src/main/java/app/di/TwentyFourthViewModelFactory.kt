/*
 * Creates a new TripPartnerAssignmentViewModel on each invocation; neither argument of the Koin
 * definition signature reaches the constructor, so injection parameters change nothing.
 */
package app.di

import app.trippartner.TripPartnerAssignmentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentyFourthViewModelFactory :
    (Scope, ParametersHolder) -> TripPartnerAssignmentViewModel {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): TripPartnerAssignmentViewModel = TripPartnerAssignmentViewModel()
}
