/*
 * Supplies a new WorkOrderTemplateViewModel from workorder3 on each invocation, with no
 * constructor arguments, shaped as a Koin definition function.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import workorder3.WorkOrderTemplateViewModel

internal object WorkOrderTemplateViewModelFactory: (Scope, ParametersHolder) -> WorkOrderTemplateViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): WorkOrderTemplateViewModel {
        return WorkOrderTemplateViewModel()
    }
}
