/*
 * Koin definition that returns a fresh QuickActionsProvider on every invoke. It draws nothing from
 * the scope and ignores the parameters holder.
 */
package app.di

import app.myfleet.QuickActionsProvider
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object QuickActionsProviderFactory : Lambda<QuickActionsProvider>(2), Function2<Scope, ParametersHolder, QuickActionsProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): QuickActionsProvider {
        return QuickActionsProvider()
    }
}
