/*
 * Creates a new DeviceInputViewModel from the app.deviceinput package on every call, ignoring
 * scope and parameters.
 */
package app.di

import app.deviceinput.DeviceInputViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF1 : Function2<Scope, ParametersHolder, DeviceInputViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): DeviceInputViewModel {
        return DeviceInputViewModel()
    }
}
