package app.di

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import partner.PartnerManager
import tripsapprove.ApproveButtonPresenter

/**
 * Фабрика: С зависимостью от Context и PartnerManager
 */
internal fun createContextAndServiceFactory(scope: Scope, parametersHolder: ParametersHolder): ApproveButtonPresenter {
	// Context resolves first, then PartnerManager; either missing throws, and call-site
	// parameters are not forwarded.
	return ApproveButtonPresenter(
		scope.get(Context::class, null, null),
		scope.get(PartnerManager::class, null, null)
	)
}
