/*
 * Assembles a RefuelingUploader from three dependencies taken from the scope: a refueling
 * repository, a machine API and a FileUploader.
 */
package app.di

import app.files.FileUploader
import app.refueling.RefuelingUploader
import app.repository.MachineApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import refueling.data.RefuelingRepository

/**
 * Фабрика: С 3 зависимостями
 */
internal fun createTripleDependencyFactory(scope: Scope, parametersHolder: ParametersHolder): RefuelingUploader {
	// The lookups run in argument order, so a missing MachineApi throws before FileUploader is
	// requested.
	return RefuelingUploader(
		scope.get(RefuelingRepository::class, null, null),
		scope.get(MachineApi::class, null, null),
		scope.get(FileUploader::class, null, null)
	)
}
