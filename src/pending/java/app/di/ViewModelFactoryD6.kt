/*
 * Builds a new MachineListViewModel on each invocation; scope and parameters are accepted but have
 * no effect.
 */
package app.di

import app.machines.overlay.MachineListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryD6 : Function2<Scope, ParametersHolder, MachineListViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): MachineListViewModel {
        return MachineListViewModel()
    }
}
