package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import torbenor.TorbeNorViewModel

object TorbeNorViewModelFactory : (Scope, ParametersHolder) -> TorbeNorViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TorbeNorViewModel {
        // Neither scope nor parameters are read; every call returns a new instance.
        return TorbeNorViewModel()
    }

}
