/*
 * Builds a fresh BeaconEventsViewModel on every call, fitting Koin's definition signature; neither
 * the scope nor the parameters are read.
 */
package app.di

import driveridbeacons.BeaconEventsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BeaconEventsViewModelFactory : (Scope, ParametersHolder) -> BeaconEventsViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): BeaconEventsViewModel {
        return BeaconEventsViewModel()
    }

}
