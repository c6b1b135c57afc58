/*
 * Creates a new InspectionReportViewModel on each call; neither the Koin scope nor any injection
 * parameters are passed to its constructor.
 */
package app.di

import inspection.report.InspectionReportViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThirtyFirstViewModelFactory :
    (Scope, ParametersHolder) -> InspectionReportViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): InspectionReportViewModel =
        InspectionReportViewModel()
}
