/*
 * Lists the device inputs passed in the fragment arguments and lets the user open the
 * configuration screen for one of them. The inputs go into the local input view model, whose live
 * data fills the adapter and is copied into the activity-scoped installation view model. A click
 * routes to the configurations list for that input. When that screen sets a configuration on the
 * shared view model, this fragment stores it in the local view model and goes back.
 */
package com.tortevio.unified.mvvm.installationmodule.installinputslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.device.DeviceConfiguration
import app.deviceinput2.DeviceInputAdapter
import app.deviceinput2.DeviceInputListener
import app.deviceinput2.DeviceInputViewModel
import app.devicemessages.DeviceInstallationViewModel
import app.devicemessages.InstallationRouter
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class InstallInputsListFragment : BaseFragment(), DeviceInputListener {

	val deviceInputsViewModel: DeviceInstallationViewModel by activityViewModel()
	private val storage: ErrorHandler by inject()
	val installInputsActions: DeviceInputViewModel by viewModel()
	/**
	 * Created in setupRecyclerView, and it must exist before any input list is delivered to
	 * onInstallInputsChanged.
	 */
	lateinit var installInputsListAdapter: DeviceInputAdapter


	private fun observeInstallInputs() {
		installInputsActions.getDeviceInputs().observe(viewLifecycleOwner, ::onInstallInputsChanged)
		deviceInputsViewModel.deviceInputData.observe(viewLifecycleOwner, ::onDeviceInputSelected)
	}


	private fun onInstallInputsChanged(installInputs: List<DeviceConfiguration>) {
		installInputsListAdapter.setItems(installInputs)
		installInputsListAdapter.notifyDataSetChanged()
		// Keeps the shared installation view model in step with the list shown here.
		deviceInputsViewModel.setDeviceInputs(installInputs)
	}

	// A configured input came back from the configuration screen: store it and leave
	private fun onDeviceInputSelected(deviceInput: DeviceConfiguration) {
		installInputsActions.updateDeviceInput(deviceInput)
		activity?.onBackPressed()
	}



	private fun setupRecyclerView() {
		activity?.let { activity ->
			installInputsListAdapter = DeviceInputAdapter(
				context = activity,
                listener = this
            )

			activity.let {
				// view is non-null here because setupRecyclerView runs from onViewCreated, after
				// onCreateView has returned the inflated layout.
				view!!.findViewById<RecyclerView>(ViewIds.installInputsRecyclerView).setLayoutManager(
					LinearLayoutManager(it)
                )

				view!!.findViewById<RecyclerView>(ViewIds.installInputsRecyclerView).setAdapter(
					installInputsListAdapter
                )
			}
		}
	}


	override fun onDeviceInputClick(deviceInput: DeviceConfiguration) {
		InstallationRouter.navigateToInstallInputConfigurationsList(this, deviceInput)
	}


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
    ): View = inflater.inflate(
		R.layout.install_inputs_list_fragment,
		container,
		false
    )

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when(item.itemId) {
			// The toolbar home button acts as back, and every item id is reported as handled.
			android.R.id.home -> activity?.onBackPressed()
		}
		return true
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupToolbar(view.findViewById<Toolbar>(ViewIds.toolbar))
		setActionBarTitle("install_device_inputs".normalize())
		enableHomeButton()
		// Without this call the fragment does not receive onOptionsItemSelected, so the home
		// button would not go back.
		setHasOptionsMenu(true)
		setupRecyclerView()
		// Runs after setupRecyclerView so the adapter is already set up if the live data delivers
		// a stored list as soon as it is observed.
		observeInstallInputs()
		val inputs = InstallationRouter.getDeviceInputs(arguments)
		installInputsActions.setDeviceInputs(inputs)
		installInputsActions.showInstallInputs()
	}


	override fun onDestroyView() {
        super.onDestroyView()

    }


}
