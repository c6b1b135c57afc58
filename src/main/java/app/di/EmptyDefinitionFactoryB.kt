/*
 * Supplies Koin with a CompanyKeywordFilter that needs no dependencies or parameters.
 */
package app.di

import app.companies2.CompanyKeywordFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EmptyDefinitionFactoryB : (Scope, ParametersHolder) -> CompanyKeywordFilter {
    override fun invoke(first: Scope, second: ParametersHolder): CompanyKeywordFilter {
        // Each call makes a new instance; whether it is reused depends on how Koin registers this
        // factory.
        return CompanyKeywordFilter()
    }
}
