package app.di

import scantool.ScanToolViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The holder's contents are ignored. Each invocation returns a new ScanToolViewModel.
 */
object ViewModelFactoryF0 : Function2<Scope, ParametersHolder, ScanToolViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ScanToolViewModel {
        return ScanToolViewModel()
    }
}
