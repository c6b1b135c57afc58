/*
 * Constructs a CropImageViewModel with no arguments on every call, so scope and parameters make no
 * difference.
 */
package app.di

import app.cropimage.CropImageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FifthViewModelFactory :
    (Scope, ParametersHolder) -> CropImageViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CropImageViewModel = CropImageViewModel()
}
