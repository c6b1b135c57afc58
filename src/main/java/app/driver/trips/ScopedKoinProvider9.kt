/*
 * Returns a TripsApprovalManager from Koin on every invoke. The component's own scope is used when
 * it is a KoinScopeComponent, and otherwise the registry's root scope. The qualifier and lazy
 * parameters come from construction, and the method-level opt-in allows scopeRegistry access.
 */
package app.driver.trips

import app.trips4.TripsApprovalManager
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider9(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripsApprovalManager> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): TripsApprovalManager =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripsApprovalManager>(TripsApprovalManager::class, qualifier, parameters)
}
