/*
 * Supplies a TripChainValidator on invoke. It resolves from the component's own scope if the
 * component implements KoinScopeComponent, and otherwise from the Koin root scope. The qualifier
 * and parameter supplier come from construction, and the method-level opt-in allows scopeRegistry.
 */
package app.driver.trips

import app.trips4.TripChainValidator
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider7(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<TripChainValidator> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): TripChainValidator =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<TripChainValidator>(TripChainValidator::class, qualifier, parameters)
}
