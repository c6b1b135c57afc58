/*
 * Returns a new TicketFilter from its no-argument constructor, with no scope lookups.
 */
package app.di

import app.partner.TicketFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTwentyFour(scope: Scope, parametersHolder: ParametersHolder): TicketFilter {
	return TicketFilter()
}
