package app.di

import app.vallevel.ValleVelViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Ignores scope and parameters. ValleVelViewModel is created fresh on each call.
 */
object ViewModelFactoryH : Function2<Scope, ParametersHolder, ValleVelViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): ValleVelViewModel {
        return ValleVelViewModel()
    }
}
