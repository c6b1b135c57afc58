/*
 * Supplies a new TermsViewModel on each invocation, built without arguments, in the Koin
 * scope-and-parameters definition shape.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import terms.TermsViewModel

internal object TermsViewModelFactory: (Scope, ParametersHolder) -> TermsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): TermsViewModel {
        return TermsViewModel()
    }
}
