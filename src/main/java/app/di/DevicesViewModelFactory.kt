/*
 * Builds a DevicesViewModel from the first injection parameter, whose type is inferred from that
 * constructor, so callers must pass it.
 */
package app.di

import devices.DevicesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DevicesViewModelFactory: (Scope, ParametersHolder) -> DevicesViewModel {
    override fun invoke(scope: Scope, holder: ParametersHolder): DevicesViewModel {
        return DevicesViewModel(holder.component1())
    }
}
