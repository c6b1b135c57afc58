/*
 * Koin definition that returns a fresh CompanyTreeBuilder on every invoke. It takes nothing from
 * the scope and nothing from the parameters holder.
 */
package app.di

import app.companies2.CompanyTreeBuilder
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CompanyTreeBuilderFactory : Lambda<CompanyTreeBuilder>(2), Function2<Scope, ParametersHolder, CompanyTreeBuilder> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CompanyTreeBuilder {
        return CompanyTreeBuilder()
    }
}
