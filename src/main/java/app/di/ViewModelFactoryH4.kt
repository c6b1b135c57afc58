/*
 * Returns a freshly constructed RentalOfficeSearchViewModel on every invocation; the Koin scope
 * and parameters passed to it are not used.
 */
package app.di

import app.rentaloffices.RentalOfficeSearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryH4 : Function2<Scope, ParametersHolder, RentalOfficeSearchViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): RentalOfficeSearchViewModel {
        return RentalOfficeSearchViewModel()
    }
}
