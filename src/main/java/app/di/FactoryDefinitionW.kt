package app.di

import app.partner.LorveNorGrouper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionW : ((Scope, ParametersHolder) -> LorveNorGrouper) {
	/**
	 * Resolves a ProjectSorter from the scope; FactoryDefinitionT is one factory producing that
	 * type.
	 */
	override fun invoke(scope: Scope, bundle: ParametersHolder) =
		LorveNorGrouper(
			sortPartnerProjectsUseCase = scope.get()
		)
}
