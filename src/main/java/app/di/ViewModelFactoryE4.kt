/*
 * Returns a newly built DeviceViewModel per call; the scope and parameter holder go unused.
 */
package app.di

import simpleinstall.DeviceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryE4 : Function2<Scope, ParametersHolder, DeviceViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): DeviceViewModel {
        return DeviceViewModel()
    }
}
