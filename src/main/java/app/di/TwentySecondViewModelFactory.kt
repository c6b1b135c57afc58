/*
 * Builds a new RentalVehicleViewModel on each call; the parameter holder and scope are part of the
 * signature only.
 */
package app.di

import app.rental.RentalVehicleViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwentySecondViewModelFactory :
    (Scope, ParametersHolder) -> RentalVehicleViewModel {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): RentalVehicleViewModel = RentalVehicleViewModel()
}
