/*
 * Builds a new BeaconMatcher on each invoke, taking nothing from the Koin scope or the parameters.
 */
package app.di

import app.toolfilter.BeaconMatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("CanSealedSubClassBeObject")
internal class FactoryDefinitionX2 : ((Scope, ParametersHolder) -> BeaconMatcher) {
	override fun invoke(scope: Scope, bundle: ParametersHolder) = BeaconMatcher()
}
