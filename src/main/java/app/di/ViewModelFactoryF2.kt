/*
 * Builds a new DeveloperViewModel each time it is invoked; the scope and parameter holder play no
 * part.
 */
package app.di

import developer.DeveloperViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF2 : Function2<Scope, ParametersHolder, DeveloperViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): DeveloperViewModel {
        return DeveloperViewModel()
    }
}
