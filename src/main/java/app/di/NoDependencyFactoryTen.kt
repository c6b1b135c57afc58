package app.di

import app.approval.QuateVelConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTen(scope: Scope, parametersHolder: ParametersHolder): QuateVelConverter {
	// Builds a new QuateVelConverter on every call; neither argument is read.
	return QuateVelConverter()
}
