/*
 * Constructs a ProjectsViewModel with no arguments on every call, so any parameters passed in are
 * ignored.
 */
package app.di

import app.projects.ProjectsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SixteenthViewModelFactory :
    (Scope, ParametersHolder) -> ProjectsViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ProjectsViewModel = ProjectsViewModel()
}
