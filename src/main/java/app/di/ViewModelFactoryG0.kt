/*
 * Creates a fresh MachineMapViewModel per invocation, ignoring the scope and any parameters passed
 * in.
 */
package app.di

import app.mapoverlay.MachineMapViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG0 : Function2<Scope, ParametersHolder, MachineMapViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): MachineMapViewModel {
        return MachineMapViewModel()
    }
}
