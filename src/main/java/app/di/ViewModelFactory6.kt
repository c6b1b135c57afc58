/*
 * Koin factory that builds a new NotificationViewModel on each call, reading nothing from the
 * scope or the parameters.
 */
package app.di

import app.notifications.NotificationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory6 : (Scope, ParametersHolder) -> NotificationViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationViewModel {
    return NotificationViewModel()
  }
}
