/*
 * Builds a new PartnerTicketSource on each invoke with no constructor arguments, so neither the
 * scope nor the parameters are used.
 */
package app.di

import app.partner.PartnerTicketSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionU : ((Scope, ParametersHolder) -> PartnerTicketSource) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = PartnerTicketSource()
}
