/*
 * Returns a new DeviceOrganizationsViewModel on every call; parameters given at injection time are
 * ignored because the constructor takes no arguments.
 */
package app.di

import app.device.organizations.DeviceOrganizationsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThirdViewModelFactory :
    (Scope, ParametersHolder) -> DeviceOrganizationsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceOrganizationsViewModel =
        DeviceOrganizationsViewModel()
}
