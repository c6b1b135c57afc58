/*
 * Builds a PartnerLoginLoader around the DataRepository that the scope resolves without a
 * qualifier.
 */
package app.di

import app.data.DataRepository
import app.partner.PartnerLoginLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: С 1 зависимостью
 */
internal fun createServiceWrapperFactory(scope: Scope, parametersHolder: ParametersHolder): PartnerLoginLoader {
	// Resolution throws if no DataRepository definition is reachable.
	return PartnerLoginLoader(scope.get(DataRepository::class, null, null))
}
