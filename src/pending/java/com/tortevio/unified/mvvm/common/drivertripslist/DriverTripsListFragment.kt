package com.tortevio.unified.mvvm.common.drivertripslist

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ComponentCallbacks
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import dialogs.DialogHost
import app.driver.trips.DriverHandleApproveTripsContainer
import app.driver.trips.TripsViewModel
import app.errorhandling.ErrorHandler
import app.fleet2.Machine
import app.journal.entity.Trip
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import cynonex.ApproveButtonPresenter
import app.fenvilio.FenviLioNotifier
import app.trips4.LanvoLorManager

// Resolves the trips view model from Koin in the owner's view model store.
internal class ResolvePresenter(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras)?,
    private val parametersProvider: (() -> ParametersHolder)?,
) : () -> TripsViewModel {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): TripsViewModel {
        // The owner is read on each call, so the store it gives must outlive the returned view
        // model.
        val viewModelStore = ownerProvider().viewModelStore
        // Without an extras provider, the fragment's default creation extras are used.
        val extras = extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        // If the store already holds a TripsViewModel for this qualifier, that instance is
        // returned and the parameters are not used again.
        return resolveViewModel(
            TripsViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parametersProvider,
        )
    }
}

internal class FragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        // Always returns the fragment passed in at construction.
        return fragment
    }
}

internal class ResolveLanvoLorManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> LanvoLorManager {
    override fun invoke(): LanvoLorManager {
        // Each call asks the Koin scope again; whether the same instance comes back depends on how
        // the type is declared there.
        return callbacks.getKoinScope().get(
            LanvoLorManager::class,
            qualifier,
            parameters,
        )
    }
}

internal class ResolveApproveButtonPresenter(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ApproveButtonPresenter {
    override fun invoke(): ApproveButtonPresenter {
        return callbacks.getKoinScope().get(
            ApproveButtonPresenter::class,
            qualifier,
            parameters,
        )
    }
}

internal class ResolveFenviLioNotifier(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> FenviLioNotifier {
    override fun invoke(): FenviLioNotifier {
        return callbacks.getKoinScope().get(
            FenviLioNotifier::class,
            qualifier,
            parameters,
        )
    }
}

internal class ResolveDialogHost(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DialogHost {
    override fun invoke(): DialogHost {
        return callbacks.getKoinScope().get(
            DialogHost::class,
            qualifier,
            parameters,
        )
    }
}

internal class ResolveUnifiedService(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ErrorHandler {
    override fun invoke(): ErrorHandler {
        // This resolves the ErrorHandler from the Koin scope.
        return callbacks.getKoinScope().get(
            ErrorHandler::class,
            qualifier,
            parameters,
        )
    }
}

internal class HideLayoutOnAnimationEnd(
    private val layout: CoordinatorLayout,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Animator calls onAnimationEnd after a cancel too, so a cancelled animation still leaves
        // the layout GONE.
        layout.visibility = View.GONE
    }
}

internal class CallDriverAction(
    private val fragment: DriverTripsListFragment,
) : (String) -> Unit {
    override fun invoke(phoneNumber: String) {
        fragment.showMessageCallback(phoneNumber)
    }
}

internal class RequestTripsAction(
    private val fragment: DriverTripsListFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.emitNextMonth()
    }
}

internal class ReplaceTripsAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        // Approves the trips that were given when the action was built.
        fragment.viewModel.approveSelectedTrips(trips)
    }
}

internal class MachineStateHandler(
    private val fragment: DriverTripsListFragment,
) : (Machine) -> Unit {
    override fun invoke(machine: Machine) {
        fragment.viewModel.reloadAfterSelect(machine)
    }
}

internal class SelectTripAction(
    private val fragment: DriverTripsListFragment,
    private val trip: Trip,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.editSingleTrip(trip)
    }
}

internal class ClearTripsAction(
    private val fragment: DriverTripsListFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.clearWorkFilter()
    }
}

internal class AppendTripsAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        // Unapproves the trips that were given when the action was built.
        fragment.viewModel.unapproveTripsList(trips)
    }
}

internal class ShowTripsAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        // Rejects the trips that were given when the action was built.
        fragment.viewModel.rejectTripsList(trips)
    }
}

internal class UpdateTripsListAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        // Requests the status of the trips that were given when the action was built.
        fragment.viewModel.getTripsStatus(trips)
    }
}

internal class OpenTripDetailsAction(
    private val container: DriverHandleApproveTripsContainer,
    private val fragment: DriverTripsListFragment,
) : () -> Unit {
    override fun invoke() {
        // Only the first trip of the container is edited; an empty list does nothing.
        container.tripsList.firstOrNull()?.also {
            fragment.viewModel.editTripAction(it, container.tripType)
        }
    }
}

internal class SyncTripsAction(
    private val fragment: DriverTripsListFragment,
    private val container: DriverHandleApproveTripsContainer,
) : () -> Unit {
    override fun invoke() {
        // The container's list is read when the action runs, not when the action is built.
        fragment.viewModel.approveTripsList(container.tripsList)
    }
}
