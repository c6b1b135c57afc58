/*
 * Gives Koin a new PassageZonesViewModel from its no-argument constructor on each call, and scope
 * and parameters go unused.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import passagezones.PassageZonesViewModel

object PassageZonesViewModelFactory : (Scope, ParametersHolder) -> PassageZonesViewModel {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PassageZonesViewModel {
        return PassageZonesViewModel()
    }

}
