/*
 * Builds a new BookingDayGrouper per invoke, resolving nothing from the Koin scope and ignoring
 * the passed parameters.
 */
package app.di

import app.vehicle2.BookingDayGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionY1 : ((Scope, ParametersHolder) -> BookingDayGrouper) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = BookingDayGrouper()
}
