package app.di

import velvevel.VelveVelViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The holder's contents are ignored. Each invocation returns a new VelveVelViewModel.
 */
object ViewModelFactoryF0 : Function2<Scope, ParametersHolder, VelveVelViewModel> {
    override fun invoke(_this: Scope, it: ParametersHolder): VelveVelViewModel {
        return VelveVelViewModel()
    }
}
