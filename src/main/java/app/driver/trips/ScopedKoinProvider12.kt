/*
 * Looks up a ReportApi whenever invoked. The scope is the component's own when it implements
 * KoinScopeComponent, and otherwise the Koin root scope. The qualifier and the lazy parameter
 * supplier given at construction are forwarded to get.
 */
package app.driver.trips

import app.trips.ReportApi
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider12(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<ReportApi> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): ReportApi =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<ReportApi>(ReportApi::class, qualifier, parameters)
}
