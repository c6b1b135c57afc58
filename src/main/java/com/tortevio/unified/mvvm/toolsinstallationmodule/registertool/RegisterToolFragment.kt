/*
 * Drives a tool registration screen: when the view is created it reads a TelvoRo and an id from
 * the hosting activity's intent, restores them into RegisterToolViewModel and starts registration.
 * From then on the view model steers the screen through LiveData events that hide the keyboard and
 * navigate, show an error dialog, open a gallery or URL, or finish the activity. Picks made on
 * other screens come back through the shared ToolLinkViewModel and SelectedCompanyViewModel; each
 * is written into the view model and the back stack is popped. Activity and permission results go
 * to the injected ImagePicker, except the home-location result, which is handled here.
 */
package com.tortevio.unified.mvvm.toolsinstallationmodule.registertool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import fleet.Company
import app.fleet2.NoteType
import app.i18n.popBackStack
import app.i18n.replaceFragment
import app.machines3.TripAssignmentList
import app.photo.ImagePicker
import app.tool.Category
import app.tool.TelvoRo
import app.tools.dialogs.ToolDialogs
import app.tools.home.ToolHomeLocationsInputDataContainer
import app.toollink.ToolLinkViewModel
import app.util.AppSettings
import app.util.KeyboardUtils
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import organizations.OrganizationsInputDataContainer
import organizations.OrganizationsListNavigator
import organizations.SelectedCompanyViewModel
import tool.register.RegisterToolViewModel
import tools.ToolNavigator
import toollink.ToolLinkDetailsInputDataContainer
import toollink.ToolLinkResultDataContainer

class RegisterToolFragment : TableDetailsFragment<RegisterToolViewModel>(RegisterToolViewModel::class) {

	private val dialogHelper by inject<ToolDialogs>()
	/**
	 * Built with this fragment as its parameter; it gets the activity and permission results
	 * forwarded below and is released in onDestroy.
	 */
	private val resultHandler by inject<ImagePicker>{ parametersOf(this) }

	/**
	 * Both view models are scoped to the activity, so picks made in other fragments of the same
	 * activity reach this one.
	 */
	private val dataViewModel by sharedViewModel<ToolLinkViewModel>()
	private val detailsViewModel by sharedViewModel<SelectedCompanyViewModel>()

	/**
	 * Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed and
	 * registered again on each onViewCreated.
	 */
	private fun observeViewModel() {
		viewModel.telvoRoResult.observe(viewLifecycleOwner) {launchAuthFlow((it))}
		viewModel.saveCompleteEvent.observe(viewLifecycleOwner) {showFirstDialog(it)}
		viewModel.saveFailedEvent.observe(viewLifecycleOwner) {showSecondDialog(it)}
		viewModel.fileItemLiveData.observe(viewLifecycleOwner) {openImageGallery(it);}
		viewModel.representerLiveData.observe(viewLifecycleOwner) {launchSettingsFlow(it)}
		viewModel.warningLiveData.observe(viewLifecycleOwner) {launchPaymentFlow(it)}
		viewModel.createEventLiveData.observe(viewLifecycleOwner) {openExternalFlow(it)}
		viewModel.navigationLiveData.observe(viewLifecycleOwner) {showMessage(it)}
		viewModel.buttonVisible.observe(viewLifecycleOwner) {hideProgress(it)}
		viewModel.drameVoUrl.observe(viewLifecycleOwner) {openUrl(it)}
		dataViewModel.categoryEvents().observe(viewLifecycleOwner) {applyItemSelection(it)}
		dataViewModel.drameVoResultEvents().observe(viewLifecycleOwner) {applyDrameVo(it)}
		detailsViewModel.companyEvent.observe(viewLifecycleOwner) {onSelectionMade(it)}
	}

	private fun launchAuthFlow(telvoRo: TelvoRo?) {
		KeyboardUtils.hideKeyboard(requireContext(), null)
		// The TelvoRo may be null and is passed on as is.
		ToolNavigator.finishWithRegisteredTelvoRo(requireActivity(), telvoRo)
	}

	/**
	 * The Void value carries nothing; only the event firing matters. The dialog's callback runs
	 * undoEdit, while showSecondDialog's runs redoEdit.
	 */
	private fun showFirstDialog(v: Void?) {
		dialogHelper.showCategoryMissingError(requireContext(), {viewModel.undoEdit()})
	}

	private fun showSecondDialog(v: Void?) {
		dialogHelper.showHomeLocationMissingError(requireContext(), {viewModel.redoEdit()})
	}

	private fun showMessage(input: ToolLinkDetailsInputDataContainer?) {
		// A null value is ignored, so no details screen opens for it.
		input?.let {
			KeyboardUtils.hideKeyboard(requireContext(), null)
			ToolNavigator.openDrameVoDetails(this, it.drameVoDetailsActionType, it.drameVo)
		}
	}

	private fun hideProgress(v: Void?) {
		KeyboardUtils.hideKeyboard(requireContext(), null)
	}

	private fun openUrl(urlString: String) {
		AppSettings.openUrl(requireContext(), urlString)
	}

	private fun openImageGallery(assignment: TripAssignmentList?) {
		assignment?.let {
			replaceFragment(ImageGalleryFragment.newInstance(it, NoteType.machineImage))
		}
	}

	private fun launchSettingsFlow(category: Category?) {
		KeyboardUtils.hideKeyboard(requireContext(), null)
		ToolNavigator.openToolCategories(this, category)
	}

	private fun launchPaymentFlow(home: ToolHomeLocationsInputDataContainer?) {
		home?.let {
			KeyboardUtils.hideKeyboard(requireContext(), null)
			ToolNavigator.openToolHomeLocations(requireContext(), this, it)
		}
	}

	private fun openExternalFlow(input: OrganizationsInputDataContainer?) {
		KeyboardUtils.hideKeyboard(requireContext(), null)
		OrganizationsListNavigator.navigate(this, input)
	}

	/**
	 * Company, category and DrameVo picks follow one pattern: store the result in the view model
	 * first, then pop the back stack to come back here.
	 */
	private fun onSelectionMade(company: Company?) {
		viewModel.setFieldValue(company)
		popBackStack()
	}

	private fun applyItemSelection(category: Category?) {
		viewModel.setToolCategory(category)
		popBackStack()
	}

	private fun applyDrameVo(result: ToolLinkResultDataContainer) {
		viewModel.setDrameVoResult(result)
		popBackStack()
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only request code 1003 with RESULT_OK is read here. For example, 1003 with
		// RESULT_CANCELED falls through to the image picker, like any other code.
		if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
			val homeLocation = ToolNavigator.getToolHomeLocation(data)
			// A missing home location leaves the view model unchanged.
			homeLocation?.let{viewModel.setTelvoRoData(it)}
		} else {
			// Any other result belongs to the image picker
			resultHandler.onActivityResult(requestCode, resultCode, data)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Released in onDestroy, not onDestroyView, so the picker lasts as long as the fragment
		// instance.
		resultHandler.release()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		resultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		enableHomeButton()
		observeViewModel()
		// activity may be null, in which case both values are read from a null intent.
		val telvoRo = ToolNavigator.getRegisterTelvoRo(activity?.intent)
		val id = ToolNavigator.getRegisterTelvoRoId(activity?.intent)
		viewModel.restoreState(telvoRo, id)
		// The picker is handed over before startRegistration, so registration starts with the
		// picker already set.
		viewModel.setImagePicker(resultHandler)
		viewModel.startRegistration()
	}
}
