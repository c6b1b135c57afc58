/*
 * Hosts a passage-details screen and connects its view model to dialogs, navigation and an
 * activity-wide TripsViewModel. On view creation, observers are registered before the view model
 * is initialised from the arguments and default zones and then told to prepare the screen.
 * View-model events become a refresh request, dialogs or a route to passage zones. Each value that
 * the shared tripsList emits is passed back into the view model, and the screen then navigates
 * back. All observers use viewLifecycleOwner, and the view cache is emptied when the view is
 * destroyed.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.mycarmodule.passagedetails

import android.os.Bundle
import android.view.View
import app.passage.PassageDetailsViewModel
import app.trips2.TripsViewModel
import app.tripdetails.PassageRouter
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import dialogs.DialogHost
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import passagezones.PassageZoneProvider
import kotlin.LazyThreadSafetyMode

class PassageDetailsFragment : TableDetailsFragment<PassageDetailsViewModel>(
    aClass = PassageDetailsViewModel::class
) {

    /**
     * Resolved from the Koin scope on first use; SYNCHRONIZED initialisation yields one instance
     * even if several threads touch it first.
     */
    private val dialogHost by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<DialogHost>()
    }

    // Shared with the hosting activity
    private val tripsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // requireActivity throws if this is first read while the fragment is detached; NONE
        // assumes single-thread access.
        resolveViewModel<TripsViewModel>(
            vmClass = TripsViewModel::class,
            viewModelStore = requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }

    private fun observeViewModel() {
        viewModel.let { vm ->
            if (vm is PassageDetailsViewModel) {
                // Each event property is nullable, and a null one gets no observer.
                vm.successEvent?.observe(viewLifecycleOwner) {
                    tripsViewModel.requestRefresh()
                }
                vm.resultEvent?.observe(viewLifecycleOwner) {
                    it?.let { input ->
                        PassageRouter.openPassageZones(this, input)
                    }
                }
                vm.dateOutOfRangeEvent?.observe(viewLifecycleOwner) {
                    dialogHost.showCancelDialog(requireContext(), null)
                }
                vm.navigateNextEvent?.observe(viewLifecycleOwner) {
                    // navigateNext runs only from the welcome dialog's callback, not directly on
                    // the event.
                    dialogHost.showWelcomeDialog(requireContext()) {
                        vm.navigateNext()
                    }
                }
                vm.failureEvent?.observe(viewLifecycleOwner) {
                    dialogHost.showPermissionDialog(requireContext(), null)
                }
            }
        }
        // Null emissions are ignored; a non-null value is stored before the back navigation.
        tripsViewModel.tripsList.observe(viewLifecycleOwner) {
            it?.let { taxZone ->
                viewModel.setPassageZone(taxZone)
                PassageRouter.navigateBack(activity)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setHasOptionsMenu(true)
        observeViewModel()

        val zones = PassageZoneProvider().getDefaultZones()

        val input = PassageRouter.getPassageDetailsInput(arguments)
        viewModel.let { vm ->
            vm.initFromInput(input, zones)
        }

        viewModel.let { vm ->
            vm.prepareScreen()
        }
    }

    override fun getCachedView(id: Int): View? {
        // Views that are not found are not cached
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the cache drops references to the destroyed view.
        clearViewCache()
    }
}
