package app.di

import garmetia.ui.GarmeTiaViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GarmeTiaUiViewModelFactory: (Scope, ParametersHolder) -> GarmeTiaViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): GarmeTiaViewModel {
        // Builds garmetia.ui.GarmeTiaViewModel, not the one built by
        // GarmeTiaViewModelFactory.
        return GarmeTiaViewModel()
    }
}
