/*
 * Creates a new TipEditTextInputViewModel on every invocation, ignoring the Koin scope and any
 * parameters passed to it.
 */
package app.di

import app.tipinput.TipEditTextInputViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE3 : Function2<Scope, ParametersHolder, TipEditTextInputViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): TipEditTextInputViewModel {
        return TipEditTextInputViewModel()
    }
}
