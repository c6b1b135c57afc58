/*
 * Creates a new DashboardViewModel every time it is invoked, ignoring the Koin scope and the
 * parameter holder.
 */
package app.di

import app.dashboard.DashboardViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG3 : Function2<Scope, ParametersHolder, DashboardViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): DashboardViewModel {
        return DashboardViewModel()
    }
}
