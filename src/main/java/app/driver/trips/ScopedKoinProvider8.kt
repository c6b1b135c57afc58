/*
 * Looks up a TripPermissionChecker each time it is invoked. A scope component resolves it in its
 * own scope, and other components use the Koin root scope. The stored qualifier and parameter
 * factory are passed to get, with the file-level opt-in covering internal API.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.driver.trips

import app.trips4.TripPermissionChecker
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider8(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripPermissionChecker> {
  override fun invoke(): TripPermissionChecker =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripPermissionChecker>(TripPermissionChecker::class, qualifier, parameters)
}
