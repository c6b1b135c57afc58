/*
 * Supplies a new ReportedAccidentViewModel built without arguments on each call, typed as a
 * scope-and-parameters Koin factory function.
 */
package app.di

import accident.report.ReportedAccidentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ReportedAccidentViewModelFactory: (Scope, ParametersHolder) -> ReportedAccidentViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ReportedAccidentViewModel {
        return ReportedAccidentViewModel()
    }
}
