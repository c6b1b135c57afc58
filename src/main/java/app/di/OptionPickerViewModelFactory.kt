/*
 * Creates a fresh OptionPickerViewModel from app.filter2 on each invocation, matching the function
 * shape Koin uses for definitions.
 */
package app.di

import app.filter2.OptionPickerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OptionPickerViewModelFactory: (Scope, ParametersHolder) -> OptionPickerViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): OptionPickerViewModel {
        return OptionPickerViewModel()
    }
}
