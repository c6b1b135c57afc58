/*
 * Gives a TripsSelectionUpdater on invoke. The lookup runs in the component's scope when it is a
 * KoinScopeComponent, else in the Koin root scope. It uses the stored qualifier and parameters,
 * and the file-level opt-in covers scopeRegistry.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.driver.trips

import trips2.TripsSelectionUpdater
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider3(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripsSelectionUpdater> {
  override fun invoke(): TripsSelectionUpdater =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripsSelectionUpdater>(TripsSelectionUpdater::class, qualifier, parameters)
}
