/*
 * Creates a new VehicleControlInspectionBookViewModel on every invocation; the Koin scope and
 * parameter holder are accepted only to match the definition signature and never read.
 */
package app.di

import app.vehiclecontrol.inspectionbook.VehicleControlInspectionBookViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG5 : Function2<Scope, ParametersHolder, VehicleControlInspectionBookViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): VehicleControlInspectionBookViewModel {
        return VehicleControlInspectionBookViewModel()
    }
}
