/*
 * Creates a new NotificationsInboxViewModel on each invocation; the Koin scope and parameter
 * holder are accepted but never read.
 */
package app.di

import app.notifications.inbox.NotificationsInboxViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelFactoryF6 : Function2<Scope, ParametersHolder, NotificationsInboxViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): NotificationsInboxViewModel {
        return NotificationsInboxViewModel()
    }
}
