/*
 * Returns a new MoveDeviceConfirmationViewModel on every invocation, constructed with no arguments
 * regardless of the scope or the parameters Koin supplies.
 */
package app.di

import app.movedevice.MoveDeviceConfirmationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentySeventhViewModelFactory :
    (Scope, ParametersHolder) -> MoveDeviceConfirmationViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MoveDeviceConfirmationViewModel =
        MoveDeviceConfirmationViewModel()
}
