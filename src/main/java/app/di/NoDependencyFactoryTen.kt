/*
 * Returns a new PartnerStateConverter with no dependencies; createCompositeServiceFactory asks the
 * scope for this type.
 */
package app.di

import app.approval.PartnerStateConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryTen(scope: Scope, parametersHolder: ParametersHolder): PartnerStateConverter {
	return PartnerStateConverter()
}
