/*
 * Supplies a PartnerManager on each invoke by looking it up in the component's own scope when it
 * is a KoinScopeComponent, and otherwise in the Koin root scope. The lookup uses the held
 * qualifier and parameter factory.
 */
package app.driver.trips

import partner.PartnerManager
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider10(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<PartnerManager> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): PartnerManager =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<PartnerManager>(PartnerManager::class, qualifier, parameters)
}
