/*
 * Returns a new MachineViewModel from app.machines2 on each call, built without arguments, as a
 * Koin-style factory.
 */
package app.di

import app.machines2.MachineViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MachineViewModelFactory: (Scope, ParametersHolder) -> MachineViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MachineViewModel {
        return MachineViewModel()
    }
}
