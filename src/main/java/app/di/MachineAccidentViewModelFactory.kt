/*
 * Supplies a MachineAccidentViewModel built with no arguments, creating one new instance per
 * invocation of this Koin-shaped factory function.
 */
package app.di

import app.accident.MachineAccidentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MachineAccidentViewModelFactory: (Scope, ParametersHolder) -> MachineAccidentViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MachineAccidentViewModel {
        return MachineAccidentViewModel()
    }
}
