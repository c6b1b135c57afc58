/*
 * Supplies a TicketTripSorter built with its default constructor and no scope lookups.
 */
package app.di

import app.trips3.TicketTripSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryOne(scope: Scope, parametersHolder: ParametersHolder): TicketTripSorter {
	return TicketTripSorter()
}
