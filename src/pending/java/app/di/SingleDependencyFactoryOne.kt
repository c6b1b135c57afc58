package app.di

import app.datasource.DataSourceA
import app.files.FileUploader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Фабрика: С 1 зависимостью
 */
internal fun createSingleDependencyFactoryOne(scope: Scope, parametersHolder: ParametersHolder): FileUploader {
	// Needs an unqualified DataSourceA definition; Koin throws if none resolves.
	return FileUploader(scope.get(DataSourceA::class, null, null))
}
