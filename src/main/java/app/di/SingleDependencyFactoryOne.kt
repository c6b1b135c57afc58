package app.di

import datasource.DataSource
import app.files.FileUploader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: С 1 зависимостью
 */
internal fun createSingleDependencyFactoryOne(scope: Scope, parametersHolder: ParametersHolder): FileUploader {
	// Needs an unqualified DataSource definition; Koin throws if none resolves.
	return FileUploader(scope.get(DataSource::class, null, null))
}
