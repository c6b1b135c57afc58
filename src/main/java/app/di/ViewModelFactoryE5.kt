/*
 * Builds a BookingsListViewModel from a use-case name, which the caller must pass as a String in
 * the first injection parameter slot.
 */
package app.di

import app.bookingslist.BookingsListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE5 : Function2<Scope, ParametersHolder, BookingsListViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): BookingsListViewModel {
        val useCaseName = it.elementAt<String>(0, String::class)
        return BookingsListViewModel(useCaseName)
    }
}
