/*
 * Fetches a TripFilter from Koin whenever invoked. The scope comes from the component if it is
 * scoped, and otherwise from the root scope in scopeRegistry. The qualifier and parameter factory
 * are passed through unchanged.
 */
package app.driver.trips

import app.trips4.TripFilter
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider4(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripFilter> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): TripFilter =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripFilter>(TripFilter::class, qualifier, parameters)
}
