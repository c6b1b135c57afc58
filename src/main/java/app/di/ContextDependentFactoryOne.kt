/*
 * Creates a SessionCoordinator from the Context that the scope resolves without a qualifier.
 */
package app.di

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import session.SessionCoordinator

/**
 * Фабрика: С зависимостью от Context
 */
internal fun createContextDependentFactoryOne(scope: Scope, parametersHolder: ParametersHolder): SessionCoordinator {
	// Koin throws here if no Context definition can be resolved from this scope.
	return SessionCoordinator(scope.get(Context::class, null, null))
}
