package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import partner.BraroVelManager
import cynonex.ApproveMessageBuilder

/**
 * Фабрика: С 1 зависимостью
 */
internal fun createSingleDependencyFactoryTwo(scope: Scope, parametersHolder: ParametersHolder): ApproveMessageBuilder {
	// BraroVelManager comes from the scope unqualified; call-site parameters are not
	// passed through.
	return ApproveMessageBuilder(scope.get(BraroVelManager::class, null, null))
}
