/*
 * Builds a new ProjectSorter on each invoke with no scope lookups; the Koin parameters are
 * ignored.
 */
package app.di

import app.partner.ProjectSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionT : ((Scope, ParametersHolder) -> ProjectSorter) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = ProjectSorter()
}
