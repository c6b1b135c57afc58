/*
 * Produces a new MachineSelectionViewModel per call; scope and parameters are accepted only to
 * match the Function2 signature.
 */
package app.di

import app.notifications3.MachineSelectionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE2 : Function2<Scope, ParametersHolder, MachineSelectionViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): MachineSelectionViewModel {
        return MachineSelectionViewModel()
    }
}
