package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import partner.PartnerManager
import tripsapprove.ApproveMessageBuilder

/**
 * Фабрика: С 1 зависимостью
 */
internal fun createSingleDependencyFactoryTwo(scope: Scope, parametersHolder: ParametersHolder): ApproveMessageBuilder {
	// PartnerManager comes from the scope unqualified; call-site parameters are not
	// passed through.
	return ApproveMessageBuilder(scope.get(PartnerManager::class, null, null))
}
