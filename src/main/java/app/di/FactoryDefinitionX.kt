/*
 * Builds a PartnerTicketGrouper, resolving its single use-case dependency from the Koin scope by
 * its constructor parameter's type; parameters go unused.
 */
package app.di

import app.partner.PartnerTicketGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionX : ((Scope, ParametersHolder) -> PartnerTicketGrouper) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		PartnerTicketGrouper(
			sortGarroLorUseCase = scope.get()
		)
}
