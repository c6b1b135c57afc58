/*
 * Constructs a new VehicleInspectionReportViewModel on every call with its no-argument
 * constructor; the Koin scope and the parameter holder are accepted but never read.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import vehicle.inspection.VehicleInspectionReportViewModel

internal object TwentyThirdViewModelFactory :
    (Scope, ParametersHolder) -> VehicleInspectionReportViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): VehicleInspectionReportViewModel =
        VehicleInspectionReportViewModel()
}
