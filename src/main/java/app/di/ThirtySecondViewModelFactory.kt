/*
 * Returns a new PartnerAssignmentPickerViewModel on every call, built with no arguments, so values
 * passed through the parameter holder have no effect on it.
 */
package app.di

import app.trippartner.PartnerAssignmentPickerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThirtySecondViewModelFactory :
    (Scope, ParametersHolder) -> PartnerAssignmentPickerViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): PartnerAssignmentPickerViewModel =
        PartnerAssignmentPickerViewModel()
}
