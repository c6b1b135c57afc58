/*
 * Builds a new MoveDeviceViewModel on every invocation without looking at the scope or any passed
 * parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vehicle.move.MoveDeviceViewModel

internal object EleventhViewModelFactory :
    (Scope, ParametersHolder) -> MoveDeviceViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MoveDeviceViewModel = MoveDeviceViewModel()
}
