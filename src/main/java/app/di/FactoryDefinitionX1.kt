/*
 * Builds a new BookingFilter per invoke with no scope lookups; the passed parameters are ignored.
 */
package app.di

import app.vehicle2.BookingFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionX1 : ((Scope, ParametersHolder) -> BookingFilter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = BookingFilter()
}
