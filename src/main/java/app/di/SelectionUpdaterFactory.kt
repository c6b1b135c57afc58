/*
 * Koin definition that returns a fresh SelectionUpdater on every invoke. It draws nothing from the
 * scope and ignores the parameters holder.
 */
package app.di

import app.workorder.grouping.SelectionUpdater
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelectionUpdaterFactory : Lambda<SelectionUpdater>(2), Function2<Scope, ParametersHolder, SelectionUpdater> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SelectionUpdater {
        return SelectionUpdater()
    }
}
