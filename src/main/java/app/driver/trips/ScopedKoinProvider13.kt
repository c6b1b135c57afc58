/*
 * Provides a UserAccess from Koin on invoke. It picks the scope component's scope, or the root
 * scope for a plain KoinComponent, and passes the stored qualifier and parameter factory to the
 * lookup.
 */
package app.driver.trips

import app.access.UserAccess
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider13(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<UserAccess> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): UserAccess =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<UserAccess>(UserAccess::class, qualifier, parameters)
}
