/*
 * Creates a new TemperatureSensorViewModel on every call, taking nothing from the supplied scope
 * or from any caller parameters.
 */
package app.di

import app.sensors.TemperatureSensorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SeventeenthViewModelFactory :
    (Scope, ParametersHolder) -> TemperatureSensorViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): TemperatureSensorViewModel =
        TemperatureSensorViewModel()
}
