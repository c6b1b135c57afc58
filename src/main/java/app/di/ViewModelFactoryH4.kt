package app.di

import app.fensafen.FensaFenSearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * No parameters are taken from the holder. Each call constructs a separate
 * FensaFenSearchViewModel instance.
 */
object ViewModelFactoryH4 : Function2<Scope, ParametersHolder, FensaFenSearchViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): FensaFenSearchViewModel {
        return FensaFenSearchViewModel()
    }
}
