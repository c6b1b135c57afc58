/*
 * Builds a ProjectsLoader whose service is resolved from the Koin scope by its constructor
 * parameter's type; the parameters bundle is not read.
 */
package app.di

import app.partner.ProjectsLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionY : ((Scope, ParametersHolder) -> ProjectsLoader) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		ProjectsLoader(
			service = scope.get()
		)
}
