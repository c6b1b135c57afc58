/*
 * Returns a new MachineAttributeSorter from its no-argument constructor, so it needs no scope
 * lookups.
 */
package app.di

import app.machines4.MachineAttributeSorter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: Пустой конструктор
 */
internal fun createNoDependencyFactoryEighteen(scope: Scope, parametersHolder: ParametersHolder): MachineAttributeSorter {
	return MachineAttributeSorter()
}
