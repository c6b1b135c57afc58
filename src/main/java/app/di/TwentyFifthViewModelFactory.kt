/*
 * Builds a new PartnerCompanyTypeViewModel on every call through its no-argument constructor; the
 * scope and parameters from the Koin definition signature are never read.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import partnerlogin.PartnerCompanyTypeViewModel

internal object TwentyFifthViewModelFactory :
    (Scope, ParametersHolder) -> PartnerCompanyTypeViewModel {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): PartnerCompanyTypeViewModel =
        PartnerCompanyTypeViewModel()
}
