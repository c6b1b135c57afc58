/*
 * Runs the accident report screen on top of the table-details base, turning view model events into
 * dialogs, navigation and local broadcasts. onViewCreated registers a receiver for
 * "MapTypeUpdated" and attaches the event observers. It then passes the intent's input data and
 * the image picker to the view model before calling loadInitialData. Permission and activity
 * results go to the picker, and images come back through onImageResult. onDestroy releases the
 * picker and unregisters the receiver.
 */
package com.tortevio.unified.mvvm.common.accident.reportaccident

import accident.report.ReportAccidentNavigation
import accident.report.ReportedAccidentViewModel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.fleet2.NoteType
import app.i18n.replaceFragment
import app.photo.ImagePicker
import app.photo.ImageResultListener
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import device.info.IntentExtras
import machine.accident.MachineAccidentDialogs
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import selectlocation.SelectLocationContract
import java.util.Date

internal class ReportAccidentFragment : TableDetailsFragment<ReportedAccidentViewModel>(
		ReportedAccidentViewModel::class
), ImageResultListener {

	/**
	 * Built with this fragment as a parameter. The same instance is given to the view model and
	 * gets every permission and activity result.
	 */
	private val permissionHelper: ImagePicker by inject { parametersOf(this@ReportAccidentFragment) }

	private val dialogHelper: MachineAccidentDialogs by inject()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		enableHomeButton()
		registerMapTypeReceiver()
		observeViewModel()

		// If the fragment has no activity, a null intent is passed to getInputData.
		viewModel.setInputData(ReportAccidentNavigation.getInputData(activity?.intent))
		viewModel.setImagePickerManager(permissionHelper)
		viewModel.loadInitialData()
	}

	override fun onDestroyView() {
		super.onDestroyView()

	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		super.onActivityResult(requestCode, resultCode, intent)
		// Place chosen on the select-location screen
		if (requestCode == 1000 && resultCode == 2000) {
			val output = SelectLocationContract.parseOutput(intent)
			viewModel.onPlaceSelected(output)
		}
		// Forwarded for every request code, including the select-location result handled above.
		permissionHelper.onActivityResult(requestCode, resultCode, intent)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Undoes what onViewCreated set up: the picker is released here and the receiver
		// registered there is removed.
		permissionHelper.release()
		unregisterMapTypeReceiver()
	}

	override fun onImageResult(
			scaled: Bitmap?,
			original: Bitmap?,
			origin: Date?
	) {
		// Only the scaled and original bitmaps reach the view model; the origin date is dropped.
		viewModel.addPhoto(scaled, original)
	}

	private fun observeViewModel() {
		// Every observer is bound to viewLifecycleOwner, so events stop when the view is
		// destroyed.
		viewModel.getAccidentDataEvent().observe(viewLifecycleOwner, {
			SelectLocationContract.launch(requireContext(), this, it)
		})
		viewModel.getImagePickedEvent().observe(viewLifecycleOwner, {
			// A null payload is ignored; otherwise the gallery replaces this fragment, using the
			// machineAccident note type.
			if (it != null) {
				replaceFragment(ImageGalleryFragment.newInstance(it, NoteType.machineAccident))
			}
		})
		viewModel.getDescriptionMissingEvent().observe(viewLifecycleOwner, {
			// Confirming the error dialog clears the description in the view model.
			dialogHelper.showIncorrectDataError(requireContext()) {
				viewModel.clearDescription()
			}
		})
		viewModel.getHasVehicleEvent().observe(viewLifecycleOwner, {
			// The dialog gets the event value, and its callback asks the view model to open the
			// map selector.
			dialogHelper.showAccidentReported(requireContext(), it) {
				viewModel.openMapSelector()
			}
		})
		viewModel.getStateEvent().observe(viewLifecycleOwner, {
			// The first callback selects operational damage and the second selects plain damage.
			dialogHelper.showOperationalStateSelection(
					requireContext(),
					{ viewModel.selectOperationalDamage() },
					{ viewModel.selectDamage() }
			)
		})
		viewModel.getMapEvent().observe(viewLifecycleOwner, {
			ReportAccidentNavigation.finishScreen(requireActivity())
		})
		viewModel.getCloseEvent().observe(viewLifecycleOwner, {
			// The close event only sends the "AccidentReported" local broadcast and does not
			// finish the screen.
			broadcastAccidentReported()
		})
	}

	private fun registerMapTypeReceiver() {
		LocalBroadcastManager.getInstance(requireContext())
				.registerReceiver(mapTypeReceiver, IntentFilter("MapTypeUpdated"))
	}

	private fun broadcastAccidentReported() {
		val intent = Intent("AccidentReported")
		LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
	}

	private fun unregisterMapTypeReceiver() {
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)
	}

	/**
	 * For each "MapTypeUpdated" broadcast, the map type is read from the intent extras and passed
	 * to onMapZoomChanged.
	 */
	private val mapTypeReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val mapType = IntentExtras.getMapType(intent)
			viewModel.onMapZoomChanged(mapType)
		}
	}
}
