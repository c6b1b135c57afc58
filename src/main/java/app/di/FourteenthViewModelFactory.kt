/*
 * Produces a new RentalMachinesViewModel on every call through its no-argument constructor; it
 * matches the Koin definition signature but reads neither argument.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rental.machines.RentalMachinesViewModel

internal object FourteenthViewModelFactory :
    (Scope, ParametersHolder) -> RentalMachinesViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): RentalMachinesViewModel = RentalMachinesViewModel()
}
