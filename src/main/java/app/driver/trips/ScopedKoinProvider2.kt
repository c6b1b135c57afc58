/*
 * Resolves an ApproveStateUseCase each time it is called. KoinScopeComponent instances resolve it
 * from their own scope, and other components use the root scope in the Koin scope registry. The
 * qualifier and parameter supplier are kept from construction.
 */
package app.driver.trips

import app.approval.ApproveStateUseCase
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ScopedKoinProvider2(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<ApproveStateUseCase> {
  @OptIn(KoinInternalApi::class)
  override fun invoke(): ApproveStateUseCase =
      when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
      }.get<ApproveStateUseCase>(ApproveStateUseCase::class, qualifier, parameters)
}
