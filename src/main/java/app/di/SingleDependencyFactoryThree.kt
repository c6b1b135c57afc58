/*
 * Answers requests for TripsSource with a FleetTripsSource that wraps the scope's unqualified
 * ReportApi.
 */
package app.di

import app.trips.ReportApi
import app.trips4.FleetTripsSource
import app.trips4.TripsSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: С 1 зависимостью
 */
internal fun createSingleDependencyFactoryThree(scope: Scope, parametersHolder: ParametersHolder): TripsSource {
	// The declared return type exposes only the TripsSource interface to callers.
	return FleetTripsSource(scope.get(ReportApi::class, null, null))
}
