/*
 * Resolves a MonthlyTripsBuilder when invoked. A KoinScopeComponent uses its scope, and any other
 * component uses the root scope of its Koin instance. The held qualifier and parameter factory are
 * forwarded, with the file-level opt-in covering internal API.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.driver.trips

import trips2.MonthlyTripsBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider6(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<MonthlyTripsBuilder> {
  override fun invoke(): MonthlyTripsBuilder =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<MonthlyTripsBuilder>(MonthlyTripsBuilder::class, qualifier, parameters)
}
