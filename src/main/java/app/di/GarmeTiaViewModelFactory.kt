package app.di

import garmetia.GarmeTiaViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GarmeTiaViewModelFactory: (Scope, ParametersHolder) -> GarmeTiaViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): GarmeTiaViewModel {
        // Builds garmetia.GarmeTiaViewModel, not the garmetia.ui class with the same
        // name.
        return GarmeTiaViewModel()
    }
}
