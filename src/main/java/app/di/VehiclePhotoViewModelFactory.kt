/*
 * Builds a fresh VehiclePhotoViewModel on each call, matching Koin's definition shape; the scope
 * and parameters arguments are not read.
 */
package app.di

import vehiclephoto.VehiclePhotoViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VehiclePhotoViewModelFactory : (Scope, ParametersHolder) -> VehiclePhotoViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VehiclePhotoViewModel {
        return VehiclePhotoViewModel()
    }

}
