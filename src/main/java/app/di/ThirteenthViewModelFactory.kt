/*
 * Builds a new MessageViewModel on each call, reading neither the Koin scope nor the parameter
 * holder.
 */
package app.di

import app.capture.image.MessageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThirteenthViewModelFactory :
    (Scope, ParametersHolder) -> MessageViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MessageViewModel = MessageViewModel()
}
