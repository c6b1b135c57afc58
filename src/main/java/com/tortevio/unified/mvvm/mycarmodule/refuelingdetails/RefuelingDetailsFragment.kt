/*
 * Drives the refueling detail screen through a RefuelingViewModel by turning each of its events
 * into a dialog, a screen change or an activity finish with a result. onViewCreated configures the
 * image picker and registers every observer before passing the launching intent's input data to
 * the view model and calling initialize. Data comes back by three routes: picked photos through
 * onImageResult, scan confirmation values through onConfirmed, and a calibrated odometer through
 * onActivityResult. Activity and permission results are forwarded to the picker and the permission
 * requester, and the picker is released in onDestroy.
 */
package com.tortevio.unified.mvvm.mycarmodule.refuelingdetails

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.calibration.CalibrateOdometerNavigator
import app.driving.dialog.DrivingDialogs
import app.fleet2.NoteType
import i18n.normalize
import app.i18n.replaceFragment
import app.photo.ImagePicker
import app.photo.ImageResultListener
import app.refueling2.RefuelingDetailsNavigator
import app.refueling2.RefuelingViewModel
import app.refueling3.RefuelingScanConfirmationArgs
import app.refueling3.RefuelingScanConfirmationListener
import app.util.KeyboardUtils
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.refuelingscanconfirmation.RefuelingScanConfirmationFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import java.util.Date
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import permissions.PermissionRequester

class RefuelingDetailsFragment : TableDetailsFragment<RefuelingViewModel>(RefuelingViewModel::class), ImageResultListener,
  RefuelingScanConfirmationListener {
  /**
   * The picker gets this fragment as a Koin parameter and stays configured for the fragment's
   * whole life, until release in onDestroy.
   */
  private val imageCapture by inject<ImagePicker> { parametersOf(this) }

  private val alertHelper by inject<DrivingDialogs>()
  private val permissionHandler by inject<PermissionRequester>()

  /**
   * Each observer is bound to viewLifecycleOwner, so the observers are attached again each time
   * onViewCreated runs for a new view.
   */
  private fun observeViewModel() {
    viewModel.editModeEvent.observeNotNul(viewLifecycleOwner) {
      alertHelper.showOdometerInvalid(requireContext()) {
        viewModel.resetOdometer()
      }
    }

    viewModel.shareEvent.observeNotNul(viewLifecycleOwner) {
      alertHelper.showAmountLitersInvalid(requireContext()) {
        viewModel.resetLiters()
      }
    }

    viewModel.odometerEvent.observeNotNul(viewLifecycleOwner) {
      // The event payload goes into the dialog; confirming calls onSavePressed again, and the
      // empty lambda makes cancel only close the dialog.
      alertHelper.showAmountLitersNotCorresponding(requireContext(), it, {
        viewModel.onSavePressed()
      }, {})
    }

    viewModel.noFuelEvent.observeNotNul(viewLifecycleOwner) {
      alertHelper.showTotalCostInvalid(requireContext()) {
        viewModel.resetTotalCost()
      }
    }

    viewModel.fuelLevelEvent.observeNotNul(viewLifecycleOwner) {
      // On confirm, the payload reaches onRefuelingIdLoaded only when it is not null; cancel does
      // nothing.
      alertHelper.showConfirmDeleteRefueling(requireContext(), {
        it?.let { viewModel.onRefuelingIdLoaded(it) }
      }, {})
    }

    viewModel.saveChangesEvent.observeNotNul(viewLifecycleOwner) {
      // The keyboard is hidden before any dialog or exit, so it does not stay open over the dialog
      // or the next screen.
      KeyboardUtils.hideKeyboard(requireContext(), null)

      alertHelper.showExitWithoutChanges(requireContext(), {
        requireActivity().onBackPressed()
      }, {})
    }

    viewModel.discardEvent.observeNotNul(viewLifecycleOwner) {
      KeyboardUtils.hideKeyboard(requireContext(), null)
      requireActivity().onBackPressed()
    }

    viewModel.dismissEvent.observeNotNul(viewLifecycleOwner) {
      KeyboardUtils.hideKeyboard(requireContext(), null)
      // The dismiss, navigate-back and submit-success events each close the activity with a
      // different navigator result.
      RefuelingDetailsNavigator.finishWithResult10(requireActivity())
    }

    viewModel.navigateBackEvent.observeNotNul(viewLifecycleOwner) {
      KeyboardUtils.hideKeyboard(requireContext(), null)
      RefuelingDetailsNavigator.finishWithResult11(requireActivity())
    }

    viewModel.submitSuccessEvent.observeNotNul(viewLifecycleOwner) {
      KeyboardUtils.hideKeyboard(requireContext(), null)
      RefuelingDetailsNavigator.finishWithResult12(requireActivity())
    }

    viewModel.finishEvent.observeNotNul(viewLifecycleOwner) {
      KeyboardUtils.hideKeyboard(requireContext(), null)
      // The dialog's outcome comes back asynchronously in onImageResult, through the listener set
      // in configureImageCapture.
      imageCapture.showDialog(
        title = normalize("refueling_recognition_alert_title"),
        message = normalize("refueling_recognition_alert_message")
      )
    }

    viewModel.confirmDeleteEvent.observeNotNul(viewLifecycleOwner) {

      alertHelper.showScanTip(requireContext()) {
        viewModel.requestFinish()
      }
    }

    viewModel.photoResultEvent.observeNotNul(viewLifecycleOwner) {
      // This fragment is the listener, so the user's choice arrives in onConfirmed or onCancelled.
      RefuelingScanConfirmationArgs.show(requireActivity(), it, this)
    }

    viewModel.photoUpdateEvent.observeNotNul(viewLifecycleOwner) { vehicleId ->
      vehicleId?.let {
        replaceFragment(
          ImageGalleryFragment.newInstance(
            it,
            NoteType.expenses
          )
        )
      }
    }

    viewModel.navigateEvent.observeNotNul(viewLifecycleOwner) {
      // The calibration screen answers through onActivityResult under CalibrateOdometerNavigator's
      // request code.
      CalibrateOdometerNavigator.launchCalibrateOdometer(requireActivity(), this, it)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Calibration results return early, so they never reach the picker. Only the verified and
    // updated result codes apply a value, and a null odometer read from the data changes nothing.
    if (requestCode == CalibrateOdometerNavigator.getRequestCode()) {
      if (resultCode == CalibrateOdometerNavigator.getOemVerifiedResultCode() ||
        resultCode == CalibrateOdometerNavigator.getUpdatedResultCode()
      ) {
        val calibratedOdometer = CalibrateOdometerNavigator.readNewOdometer(data)
        calibratedOdometer?.let {
          viewModel.setOdometerValue((it).toDouble())
        }
      }
      return
    }

    // Every other request code is passed to the picker.
    imageCapture.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCancelled(dialog: RefuelingScanConfirmationFragment) {
    // no op
  }

  override fun onConfirmed(dialog: RefuelingScanConfirmationFragment, amount: Double?, liters: Double?, odometer: Double?) {
    // Any of the three values may be null; they are passed on unchanged.
    viewModel.setCostFields(amount, liters, odometer)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Release is tied to the fragment's destruction, not the view's, which matches the picker's
    // fragment-level injection.
    imageCapture.release()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onImageResult(photo: Bitmap?, croppedPhoto: Bitmap?, receiptDate: Date?) {
    viewModel.applyRecognizedPhoto(photo, croppedPhoto, receiptDate)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Up navigation goes to the view model instead of closing the screen, and returning true keeps
    // the default handling from running as well.
    return if (item.itemId == android.R.id.home) {
      viewModel.onBackPressedWithChanges()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Both the requester and the picker get every permission result, because either one may have
    // made the request.
    permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    imageCapture.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    enableHomeButton()
    setHasOptionsMenu(true)

    configureImageCapture()
    observeViewModel()

    // activity may be null here, so a null intent can reach the navigator; setInitialState must
    // run before initialize.
    val inputData = RefuelingDetailsNavigator.getInputDataFromIntent(activity?.intent)
    viewModel.setInitialState(inputData)
    viewModel.initialize()
  }

  private fun configureImageCapture() {
    imageCapture.apply {
      // Registering the listener routes picker results to onImageResult; the other settings add
      // localized info texts to capture and crop and save photos to the gallery.
      setListener(this@RefuelingDetailsFragment)
      setUseCustomCapturer(true)
      setCustomCapturerInfoText(normalize("refueling_details_capture_image_info_text"))
      setSaveToGallery(true)
      setCropInfoText(normalize("refueling_details_crop_image_info_text"))
    }
  }
}
