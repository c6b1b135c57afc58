package app.di

import app.solvotor.SolvoTorListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SolvoTorListViewModelFactory : (Scope, ParametersHolder) -> SolvoTorListViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): SolvoTorListViewModel {
        // Scope and parameters are ignored, so every call builds a separate list view model.
        return SolvoTorListViewModel()
    }

}
