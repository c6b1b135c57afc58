/*
 * Builds a fresh VehiclePhotoRecognitionViewModel on every call, matching the function shape Koin
 * uses for definitions; neither the scope nor the parameters are read.
 */
package app.di

import app.vehiclephoto.VehiclePhotoRecognitionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VehiclePhotoRecognitionViewModelFactory : (Scope, ParametersHolder) -> VehiclePhotoRecognitionViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VehiclePhotoRecognitionViewModel {
        return VehiclePhotoRecognitionViewModel()
    }

}
