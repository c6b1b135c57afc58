package org.koin.androidx.viewmodel.scope

import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.createViewModelProvider
import org.koin.androidx.viewmodel.resolveInstance
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Each call of the returned lambda builds a new empty Bundle, so separate resolutions never share
 * one.
 */
fun emptyState(): () -> Bundle = { Bundle() }

/**
 * Resolve ViewModel from current scope
 * of a Scopped ViewModel
 * @param qualifier
 * @param state
 * @param owner
 * @param parameters
 */
public inline fun <reified T : ViewModel> Scope.getViewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = null,
    noinline owner: () -> ViewModelOwner,
    noinline parameters: ParametersDefinition? = null
): T = getViewModel(qualifier, state, owner, T::class, parameters)

/**
 * Resolve ViewModel from current scope
 * of a Scopped ViewModel
 * @param clazz of viewModel to be resolved
 * @param qualifier
 * @param state
 * @param owner
 * @param parameters
 */
public fun <T : ViewModel> Scope.getViewModel(
    qualifier: Qualifier? = null,
    state: (() -> Bundle)? = null,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: ParametersDefinition? = null
): T {
    // The owner is resolved on each call, so the store and registry belong to the current owner.
    val viewModelOwner = owner()
    // The state lambda runs only when given. Otherwise the parameter gets null rather than an
    // empty Bundle.
    val viewModelParameters = ViewModelParameter(
        clazz,
        qualifier,
        parameters,
        state?.invoke(),
        viewModelOwner.store,
        viewModelOwner.stateRegistry
    )
    return getViewModel(viewModelParameters)
}

/**
 * Lazy getting ViewModel from current scope
 * of a Scopped ViewModel
 * @param qualifier
 * @param state
 * @param owner
 * @param mode LazyThreadSafetyMode
 * @param parameters
 */
public inline fun <reified T : ViewModel> Scope.viewModel(
    qualifier: Qualifier? = null,
    noinline state: (() -> Bundle)? = null,
    noinline owner: () -> ViewModelOwner,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(mode) { getViewModel<T>(qualifier, state, owner, parameters) }

/**
 * Get ViewModel for given parameters
 */
fun <T : ViewModel> Scope.getViewModel(viewModelParameters: ViewModelParameter<T>): T {
    // The provider is built on the owner's store, so repeated calls for the same owner and key
    // return the stored ViewModel.
    val provider = createViewModelProvider(viewModelParameters)
    @Suppress("DEPRECATION")
    return resolveInstance(provider, viewModelParameters)
}
