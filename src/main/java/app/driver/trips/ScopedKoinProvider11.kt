/*
 * Returns a TripApi from Koin on invoke. A scope component resolves it in its own scope, and other
 * components use the root scope from scopeRegistry. The stored qualifier and parameters are passed
 * unchanged.
 */
package app.driver.trips

import app.trip.TripApi
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider11(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripApi> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): TripApi =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripApi>(TripApi::class, qualifier, parameters)
}
