package app.di

import app.galreto.AccidentGalreToViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AccidentGalreToViewModelFactory : (Scope, ParametersHolder) -> AccidentGalreToViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AccidentGalreToViewModel {
        // Scope and parameters go unused; every invocation constructs a new, separate
        // vehicle-states view model.
        return AccidentGalreToViewModel()
    }

}
