/*
 * Koin factory that ignores the scope and parameters and returns a new StatisticsViewModel on
 * every invocation.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import statistics.StatisticsViewModel

internal object ViewModelFactory113 : (Scope, ParametersHolder) -> StatisticsViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): StatisticsViewModel {
    return StatisticsViewModel()
  }
}
