/*
 * Supplies a new ApprovalViewModel from its no-argument constructor, shaped as a Koin definition
 * taking a scope and parameters.
 */
package app.di

import approval.ApprovalViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApprovalViewModelFactory: (Scope, ParametersHolder) -> ApprovalViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ApprovalViewModel {
        return ApprovalViewModel()
    }
}
