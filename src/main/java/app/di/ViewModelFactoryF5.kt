/*
 * Builds a VehicleControlMachinesViewModel from a use-case name; the caller must supply it as a
 * String in the first parameter slot, and the scope is unused.
 */
package app.di

import vehicle.control.VehicleControlMachinesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF5 : Function2<Scope, ParametersHolder, VehicleControlMachinesViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): VehicleControlMachinesViewModel {
        val useCaseName = it.elementAt<String>(0, String::class)
        return VehicleControlMachinesViewModel(useCaseName)
    }
}
