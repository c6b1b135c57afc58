package app.di

import app.jaldalor.JaldaLor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryFifteen(scope: Scope, parametersHolder: ParametersHolder): JaldaLor {
	// Builds a new JaldaLor on every call; neither argument is read.
	return JaldaLor()
}
