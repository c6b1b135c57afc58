/*
 * Koin factory that returns a new LoginViewModel on each call and ignores the scope and
 * parameters.
 */
package app.di

import login2.LoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewModelFactory173 : (Scope, ParametersHolder) -> LoginViewModel {
  override fun invoke(scope: Scope, parameters: ParametersHolder): LoginViewModel {
    return LoginViewModel()
  }
}
