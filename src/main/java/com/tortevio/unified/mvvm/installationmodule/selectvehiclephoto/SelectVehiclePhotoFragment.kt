/*
 * A screen in an installation flow where the user takes or picks a vehicle photo, sees a preview,
 * and passes the result on to a listener. Button clicks go to the view model, and the view model
 * answers through the LiveData streams bound in observeViewModel. Those streams switch the layout
 * between a capture state and a try-more state, draw the preview, toggle the progress bar and open
 * a recognition bottom sheet. Camera, gallery and permission results pass through the injected
 * ImagePicker, which reports back in onImageResult. The bottom sheet reports back in
 * onPhotoRecognized and onRetakePhoto. The title and step items travel as JSON in the arguments
 * bundle, which createInstance writes and onViewCreated reads.
 */
package com.tortevio.unified.mvvm.installationmodule.selectvehiclephoto

import android.graphics.Bitmap
import android.graphics.Paint
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import com.tortevio.vallevel.R.id.button_capture_photo
import com.tortevio.vallevel.R.id.button_select_photo
import com.tortevio.vallevel.R.id.button_skip
import com.tortevio.vallevel.R.id.button_try_more
import com.tortevio.vallevel.R.id.captured_image_progress_bar
import com.tortevio.vallevel.R.id.next_step_button
import com.tortevio.vallevel.R.id.picture_description
import com.tortevio.vallevel.R.id.selected_image_layout
import com.tortevio.vallevel.R.id.selected_image_preview_landscape
import com.tortevio.vallevel.R.id.selected_image_preview_portrait
import com.tortevio.vallevel.R.id.stepsContainerLayout
import com.tortevio.vallevel.R.id.toolbar
import com.tortevio.unified.mvvm.installationmodule.vehiclephotorecognition.VehiclePhotoRecognitionFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.gson.Gson
import i18n.normalize
import com.bumptech.glide.Glide
import app.machines3.ParcelableImageItem
import app.machines3.TitleHolder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.photo.ImagePicker
import app.photo.ImageResultListener
import app.vehiclephoto.VehiclePhotoRecognitionCallbacks
import app.steps.StepItemsContainer
import app.steps.StepsViews
import app.devicemessages.VehiclePhotoDataContainer
import app.devicemessages.VehiclePhotoRecognitionDataContainer
import vehiclephoto.PhotoStep
import vehiclephoto.VehiclePhotoCallback
import vehiclephoto.VehiclePhotoViewModel
import java.util.Date

/**
 * Fragment for selecting a vehicle photo.
 * Contains photo selection buttons, photo preview and 'Skip' button.
 */
class SelectVehiclePhotoFragment : BaseFragment(), ImageResultListener, VehiclePhotoRecognitionCallbacks {

    /**
     * Set only through setListener or createInstance and kept outside the arguments bundle, so it
     * is not carried over when the framework rebuilds the fragment from its arguments; while null,
     * showResult sends nothing.
     */
    private var listener: VehiclePhotoCallback? = null
    /**
     * Koin view model scoped to this fragment and created lazily on first access.
     */
    val viewModel by viewModel<VehiclePhotoViewModel>()
    /**
     * Koin builds the picker lazily on first access, with this fragment passed as its parameter;
     * onDestroy releases it.
     */
    val photoHandler by inject<ImagePicker> { parametersOf(this) }

    /**
     * Every observer is tied to viewLifecycleOwner, and the handlers call requireView, so this may
     * only run once the view exists, as it does in onViewCreated.
     */
    private fun observeViewModel() {
        viewModel.registrationNumberLiveData.observe(viewLifecycleOwner) { handleTitle(it) }
        viewModel.stepSelectionLiveData.observe(viewLifecycleOwner) { handleStepItems(it) }
        viewModel.registrationStateLiveData.observe(viewLifecycleOwner) { showRecognitionSheet(it) }
        viewModel.navigationEventPrimary.observe(viewLifecycleOwner) { handleCameraAction() }
        viewModel.navigationEventSecondary.observe(viewLifecycleOwner) { handleGalleryAction() }
        viewModel.photosLiveData.observe(viewLifecycleOwner) { handlePreview(it) }
        viewModel.photoStateLiveData.observe(viewLifecycleOwner) { handleStepState(it) }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { handleReadyChanged(it) }
        viewModel.vehicleUiStateEvent.observe(viewLifecycleOwner) { showResult(it) }
    }

    private fun handleTitle(title: String?) {
        setActionBarTitle(title.orEmpty())
    }

    private fun handleStepItems(stepItemsContainer: StepItemsContainer) {
        renderStepItems(stepItemsContainer)
    }

    /**
     * The bottom sheet gets this fragment as its callbacks, so its outcome returns through
     * onPhotoRecognized or onRetakePhoto. It is shown on the activity's fragment manager under a
     * fixed tag.
     */
    private fun showRecognitionSheet(container: VehiclePhotoRecognitionDataContainer) {
        VehiclePhotoRecognitionFragment
            .create(this, container.registrationNumber, container.machineDescription)
            .show(requireActivity().supportFragmentManager, "VehiclePhotoRecognitionBottomSheet")
    }

    private fun handleCameraAction() {
        photoHandler.openCamera()
    }

    private fun handleGalleryAction() {
        photoHandler.checkGalleryPermission()
    }

    private fun handlePreview(item: ParcelableImageItem) {
        showPreview(item.mapIcon)
    }

    /**
     * A null step is treated as selectPhoto, so the screen falls back to the capture buttons.
     */
    private fun handleStepState(step: PhotoStep?) {
        when (step ?: PhotoStep.selectPhoto) {
            PhotoStep.selectPhoto -> showCaptureState()
            PhotoStep.photoSelected -> showTryMoreState()
        }
    }

    /**
     * True means work is in progress: the spinner shows and the next button is disabled.
     */
    private fun handleReadyChanged(ready: Boolean?) {
        if (ready == true) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    /**
     * Reached after next or skip publishes through the view model; with no listener the data goes
     * nowhere.
     */
    private fun showResult(data: VehiclePhotoDataContainer) {
        listener?.onVehicleDataReady(
            this, data.vehicleFileItem, data.registrationNumber, data.machineVehicleType
        )
    }

    /**
     * Undoes showProgress. getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to
     * restore the text that showProgress shrank to 0.
     */
    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(captured_image_progress_bar).visibility = View.GONE
        requireView().findViewById<Button>(next_step_button).apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                this@SelectVehiclePhotoFragment.resources.getDimension(R.dimen.bottom_sheet_standard_button_text_size)
            )
            isEnabled = true
        }
    }

    /**
     * Every label comes from normalize with a fixed key rather than from layout strings.
     */
    private fun applyLabels() {
        requireView().findViewById<Button>(button_skip).text =
            normalize("installation_skip_vehicle_photo")
        requireView().findViewById<Button>(button_capture_photo).text =
            normalize("installation_capture_photo")
        requireView().findViewById<Button>(button_select_photo).text =
            normalize("installation_select_photo")
        requireView().findViewById<TextView>(picture_description).text =
            normalize("installation_vehicle_photo_description")
        requireView().findViewById<Button>(button_try_more).text =
            normalize("installation_vehicle_photo_try_more")
        requireView().findViewById<Button>(next_step_button).text =
            normalize("next")
    }

    /**
     * Clicks act only on the view model; any change on screen comes back through the observers.
     */
    private fun bindClickListeners() {
        requireView().findViewById<Button>(button_skip).setOnClickListener { onSkipClicked() }
        requireView().findViewById<Button>(button_try_more).setOnClickListener { onTryMoreClicked() }
        requireView().findViewById<Button>(button_select_photo).setOnClickListener { onSelectPhotoClicked() }
        requireView().findViewById<Button>(button_capture_photo).setOnClickListener { onCapturePhotoClicked() }
        requireView().findViewById<Button>(next_step_button).setOnClickListener { onNextClicked() }
    }

	/**
	 * Sends the user back from the try-more state so a new photo can be chosen.
	 */
	private fun onTryMoreClicked() {
		viewModel.restartPhotoSelection()
	}

	/**
	 * Emits navigationEventSecondary, which handleGalleryAction turns into a gallery permission
	 * check.
	 */
	private fun onSelectPhotoClicked() {
		viewModel.fireNavigationSecondary()
	}

	/**
	 * Emits navigationEventPrimary, which handleCameraAction turns into opening the camera.
	 */
	private fun onCapturePhotoClicked() {
		viewModel.fireNavigationPrimary()
	}

	/**
	 * Next and skip both end in vehicleUiStateEvent and so in showResult; skip publishes an empty
	 * state.
	 */
	private fun onNextClicked() {
        viewModel.publishVehicleUiState()
	}

	private fun onSkipClicked() {
        viewModel.publishEmptyVehicleUiState()
	}

	/**
	 * Show selected photo.
	 */
	private fun showPreview(bitmap: Bitmap?) {
		// A null bitmap leaves the preview views as they are.
		if (bitmap == null) return
		// Depending on the aspect ratio of the image let us set it to the corresponding view
		if (bitmap.width >= bitmap.height) {
			// Width at least height, e.g. 1920x1080 or a square 1000x1000, goes to the landscape
			// view, and the portrait view is cleared so only one image shows.
			Glide.with(requireContext())
				.load(bitmap)
				.into(requireView().findViewById<ImageView>(selected_image_preview_landscape))
			requireView().findViewById<ImageView>(selected_image_preview_portrait).setImageDrawable(null)
		} else {
			// Taller than wide, e.g. 1080x1920: the landscape view is cleared and the portrait
			// view gets the image.
			requireView().findViewById<ImageView>(selected_image_preview_landscape).setImageDrawable(null)
			Glide.with(requireContext())
				.load(bitmap)
				.into(requireView().findViewById<ImageView>(selected_image_preview_portrait))
		}
	}

	/** Add underline to skip button */
	private fun underlineSkipButton() {
		requireView().findViewById<Button>(button_skip).apply {
			// The OR keeps the flags already set and only adds the underline.
			paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
		}
	}

	/**
	 * Show progress bar and disable next button.
	 */
	private fun showProgress() {
		requireView().findViewById<ProgressBar>(captured_image_progress_bar).visibility = View.VISIBLE
		requireView().findViewById<Button>(next_step_button).apply {
			// Text size 0 hides the label while the spinner covers the button; hideProgress
			// restores it.
			textSize = 0f
			isEnabled = false
		}
	}

	/**
	 * Show 'Try more' button.
	 */
	private fun showTryMoreState() {
		// After a photo is chosen, the capture and gallery buttons and the description hide, and
		// the preview area and try-more button appear.
		requireView().findViewById<Button>(button_capture_photo).visibility = View.GONE
		requireView().findViewById<Button>(button_select_photo).visibility = View.GONE
		requireView().findViewById<Button>(button_try_more).visibility = View.VISIBLE
		requireView().findViewById<RelativeLayout>(selected_image_layout).visibility = View.VISIBLE
		requireView().findViewById<TextView>(picture_description).visibility = View.GONE
	}

	/**
	 * Show camera and gallery buttons.
	 */
	private fun showCaptureState() {
		requireView().findViewById<Button>(button_capture_photo).visibility = View.VISIBLE
		requireView().findViewById<Button>(button_select_photo).visibility = View.VISIBLE
		requireView().findViewById<Button>(button_try_more).visibility = View.GONE
		requireView().findViewById<RelativeLayout>(selected_image_layout).visibility = View.GONE
		requireView().findViewById<TextView>(picture_description).visibility = View.VISIBLE
		// Back in capture state, the landscape view gets the tip drawable instead of the last
		// photo, and the portrait view is emptied.
		requireView().findViewById<ImageView>(selected_image_preview_landscape).setImageDrawable(
			ContextCompat.getDrawable(requireContext(), R.drawable.tip_scan_registration_number)
		)
		requireView().findViewById<ImageView>(selected_image_preview_portrait).setImageDrawable(null)
	}

	/**
	 * Display step items.
	 */
	private fun renderStepItems(container: StepItemsContainer) {

		// An empty list hides the whole steps container.
		if (container.stepItemsList.isEmpty()) {
			requireView().findViewById<LinearLayout>(stepsContainerLayout).visibility = View.GONE
		} else {
			requireView().findViewById<LinearLayout>(stepsContainerLayout).visibility = View.VISIBLE
			val stepItemsContainer = requireView().findViewById<LinearLayout>(stepsContainerLayout)
			StepsViews.populateSteps(
				requireContext(),
				stepItemsContainer,
				container.stepItemsList,
			) {
				// The current step is matched by title only. If currentStepItem is null, only
				// items whose title is null match.
				it.title == container.currentStepItem?.title
			}
		}
	}

	/**
	 * The date is ignored; the full bitmap and the thumbnail both go to the view model.
	 */
	override fun onImageResult(bitmap: Bitmap?, thumbnail: Bitmap?, date: Date?) {
		viewModel.onPhotosCaptured(bitmap, thumbnail)
	}

	/**
	 * The recognized number goes to the view model, which may then emit the title and result
	 * streams.
	 */
	override fun onPhotoRecognized(fragment: VehiclePhotoRecognitionFragment, registrationNumber: String) {
        viewModel.publishRegistrationNumber(registrationNumber)
	}

	/**
	 * Retaking discards the current selection in the view model.
	 */
	override fun onRetakePhoto(fragment: VehiclePhotoRecognitionFragment) {
		viewModel.discardPhotoSelection()
	}

	fun setListener(listener: VehiclePhotoCallback?) {
		this.listener = listener
	}

	/**
	 * super runs first, then the result goes to the picker so camera or gallery requests it
	 * started can finish.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		photoHandler.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.install_vehicle_photo_fragment, container, false)
	}

	/**
	 * Released in onDestroy, not onDestroyView, to match the fragment-scoped lifetime of the
	 * injected picker.
	 */
	override fun onDestroy() {
		super.onDestroy()
		photoHandler.release()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * The toolbar home arrow acts as the activity's back press; other items go to the base class.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			activity?.onBackPressed()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Permission answers, such as the one checkGalleryPermission asks for, go on to the picker.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		photoHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	/**
	 * Order matters: views are labelled and wired and the picker listener is set before observers
	 * attach. The view model calls come last so their emissions find the observers in place.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(toolbar))
        enableHomeButton()
		setHasOptionsMenu(true)
		applyLabels()
		underlineSkipButton()
		bindClickListeners()
		photoHandler.setListener(this)
        observeViewModel()

        // Load all the arguments from EXTRA_ keys
        val title = arguments?.getString("EXTRA_SELECT_VEHICLE_PHOTO_FRAGMENT_TITLE_KEY")
        val stepItemsListJson = arguments?.getString("EXTRA_SELECT_VEHICLE_PHOTO_FRAGMENT_STEP_ITEMS_LIST_KEY")
        // With no JSON the list is empty, and renderStepItems then hides the steps container.
        val stepItemsList = if (stepItemsListJson != null) {
            val array = Gson().fromJson(stepItemsListJson, Array<TitleHolder>::class.java)
            array.toList()
        } else emptyList()
        val currentStepItemJson = arguments?.getString("EXTRA_SELECT_VEHICLE_PHOTO_FRAGMENT_CURRENT_STEP_ITEM_KEY")
        // The key is absent when createInstance got a null current item; Gson returns null for a
        // null string, so currentStepItem is then null.
        val currentStepItem = Gson().fromJson(currentStepItemJson, TitleHolder::class.java)

        viewModel.showStepSelection(title, stepItemsList, currentStepItem)
        // Called after observers attach, so whatever state it publishes reaches the view.
        viewModel.cancelPhotoSelection()
	}

    companion object {
        /**
         * Builds the fragment, sets the listener directly and puts the title and JSON-encoded step
         * items into arguments for onViewCreated to read.
         */
        @Suppress("LongParameterList", "RedundantSuppression")
        fun createInstance(
            listener: VehiclePhotoCallback?,
            title: String,
            stepItemsList: List<TitleHolder>,
            currentStepItem: TitleHolder?
        ): SelectVehiclePhotoFragment {
            val fragment = SelectVehiclePhotoFragment()
            fragment.setListener(listener)
            val arguments = Bundle()
            arguments.putString("EXTRA_SELECT_VEHICLE_PHOTO_FRAGMENT_TITLE_KEY", title)
            arguments.putString("EXTRA_SELECT_VEHICLE_PHOTO_FRAGMENT_STEP_ITEMS_LIST_KEY", Gson().toJson(stepItemsList))
            // The current item is written only when non-null; a missing key is later read back as
            // null.
            currentStepItem?.apply {
                arguments.putString("EXTRA_SELECT_VEHICLE_PHOTO_FRAGMENT_CURRENT_STEP_ITEM_KEY", Gson().toJson(this))
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
