/*
 * Builds a fresh ImageLoadViewModel on each call, matching Koin's definition signature; the scope
 * and parameters are not read.
 */
package app.di

import imagegallery.ImageLoadViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ImageLoadViewModelFactory : (Scope, ParametersHolder) -> ImageLoadViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ImageLoadViewModel {
        return ImageLoadViewModel()
    }

}
