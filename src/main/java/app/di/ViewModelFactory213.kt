/*
 * Koin factory that builds a new BookingsViewModel on each call, reading nothing from the scope or
 * parameters.
 */
package app.di

import app.bookings.BookingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory213 : (Scope, ParametersHolder) -> BookingsViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): BookingsViewModel {
    return BookingsViewModel()
  }
}
