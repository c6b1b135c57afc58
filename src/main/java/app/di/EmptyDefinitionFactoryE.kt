/*
 * Supplies Koin with a CompanySorter created without dependencies or parameters.
 */
package app.di

import app.companies2.CompanySorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EmptyDefinitionFactoryE : (Scope, ParametersHolder) -> CompanySorter {
    override fun invoke(first: Scope, second: ParametersHolder): CompanySorter {
        // Each call yields a separate sorter instance.
        return CompanySorter()
    }
}
