package app.di

import app.melrefen.MelreFenConfirmationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each call builds a new instance; any parameters passed in are ignored.
 */
internal object TwentySeventhViewModelFactory :
    (Scope, ParametersHolder) -> MelreFenConfirmationViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MelreFenConfirmationViewModel =
        MelreFenConfirmationViewModel()
}
