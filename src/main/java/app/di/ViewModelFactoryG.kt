/*
 * Returns a new RefuelingViewModel for every call, with no parameters read and no scope lookups.
 */
package app.di

import refueling.RefuelingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG : Function2<Scope, ParametersHolder, RefuelingViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): RefuelingViewModel {
        return RefuelingViewModel()
    }
}
