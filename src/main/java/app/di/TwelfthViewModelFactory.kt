/*
 * Constructs a new LocationEditViewModel on each call, with no arguments, leaving the scope and
 * the parameters unread.
 */
package app.di

import vallevel.location.LocationEditViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TwelfthViewModelFactory :
    (Scope, ParametersHolder) -> LocationEditViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): LocationEditViewModel = LocationEditViewModel()
}
