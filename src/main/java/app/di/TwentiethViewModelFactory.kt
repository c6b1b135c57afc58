/*
 * Creates a new DriverBeaconCounterViewModel on every invocation; the Koin scope and parameter
 * holder are accepted only to fit the definition signature.
 */
package app.di

import driver.beacon.DriverBeaconCounterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentiethViewModelFactory :
    (Scope, ParametersHolder) -> DriverBeaconCounterViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DriverBeaconCounterViewModel =
        DriverBeaconCounterViewModel()
}
