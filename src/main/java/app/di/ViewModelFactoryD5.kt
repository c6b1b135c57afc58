/*
 * Creates a new BookingViewModel on every invocation; the Koin scope and parameter holder passed
 * in are both ignored.
 */
package app.di

import app.booking.BookingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryD5 : Function2<Scope, ParametersHolder, BookingViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): BookingViewModel {
        return BookingViewModel()
    }
}
