/*
 * Builds a new app.deviceinput2 DeviceInputViewModel per call, not the same-named app.deviceinput
 * class; scope and parameters are ignored.
 */
package app.di

import app.deviceinput2.DeviceInputViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryG1 : Function2<Scope, ParametersHolder, DeviceInputViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): DeviceInputViewModel {
        return DeviceInputViewModel()
    }
}
