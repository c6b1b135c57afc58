/*
 * Builds a PartnerProjectGrouper whose sorting use case is resolved from the Koin scope by its
 * declared type; the parameters bundle is unused.
 */
package app.di

import app.partner.PartnerProjectGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW : ((Scope, ParametersHolder) -> PartnerProjectGrouper) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		PartnerProjectGrouper(
			sortPartnerProjectsUseCase = scope.get()
		)
}
