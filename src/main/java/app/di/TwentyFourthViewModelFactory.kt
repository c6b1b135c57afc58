package app.di

import app.beldador.BeldaDorAssignmentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each call builds a new instance; any parameters passed in are ignored.
 */
internal object TwentyFourthViewModelFactory :
    (Scope, ParametersHolder) -> BeldaDorAssignmentViewModel {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): BeldaDorAssignmentViewModel = BeldaDorAssignmentViewModel()
}
