/*
 * Resolves a TripsFetcher from Koin each time it is invoked. A KoinScopeComponent supplies its own
 * scope, and any other component falls back to its Koin root scope. The lookup uses the stored
 * qualifier and parameter factory, and reading scopeRegistry needs the file-level internal-API
 * opt-in.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.driver.trips

import app.trips4.TripsFetcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider1(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripsFetcher> {
  override fun invoke(): TripsFetcher =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripsFetcher>(TripsFetcher::class, qualifier, parameters)
}
