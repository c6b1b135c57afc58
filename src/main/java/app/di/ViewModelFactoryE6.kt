/*
 * Creates a new DeviceLowBatteryViewModel on each invocation, ignoring both the Koin scope and the
 * parameter holder.
 */
package app.di

import app.devicelowbattery.DeviceLowBatteryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE6 : Function2<Scope, ParametersHolder, DeviceLowBatteryViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): DeviceLowBatteryViewModel {
        return DeviceLowBatteryViewModel()
    }
}
