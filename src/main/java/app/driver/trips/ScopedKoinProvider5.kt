/*
 * Returns a SelectedTripsCollector on each invoke, taking it from the component's own scope for a
 * KoinScopeComponent or from the Koin root scope otherwise. The stored qualifier and lazy
 * parameters go to get, and the file-level opt-in permits scopeRegistry.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.driver.trips

import trips2.SelectedTripsCollector
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider5(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<SelectedTripsCollector> {
  override fun invoke(): SelectedTripsCollector =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<SelectedTripsCollector>(SelectedTripsCollector::class, qualifier, parameters)
}
