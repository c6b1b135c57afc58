/*
 * Runs a camera barcode scanner with a typed fallback, as a base screen whose view model type each
 * subclass supplies. On resume it checks the camera permission when permissionPending is set. Once
 * access is granted, startCamera binds a back-camera preview and an ML Kit analyzer, and its
 * frames pass through analyzeFrame and processImage on a background executor. The first decoded
 * value sets barcodeDetected, which, together with scanPaused, drops later frames until
 * restartScanning clears both flags. Typed input is mirrored into the result text and sent through
 * onScanResult, while view model LiveData and a connection monitor drive the progress, title,
 * hint, error and panel state.
 */
package com.tortevio.unified.mvvm.common.scanview

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.ViewIds.coordinatorLayout
import com.tortevio.unified.ViewIds.flashButton
import com.tortevio.unified.ViewIds.helperText
import com.tortevio.unified.ViewIds.infoPanel
import com.tortevio.unified.ViewIds.manualInput
import com.tortevio.unified.ViewIds.previewView
import com.tortevio.unified.ViewIds.proceedButton
import com.tortevio.unified.ViewIds.progressBar
import com.tortevio.unified.ViewIds.resultText
import com.tortevio.unified.ViewIds.rootLayout
import com.tortevio.unified.ViewIds.scanPanel
import com.tortevio.unified.ViewIds.scannedIdText
import com.tortevio.unified.ViewIds.settingsButton
import com.tortevio.unified.view.base.BaseFragment
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import app.scan.ScanViewModel
import app.util.AppSettings
import app.util.KeyboardUtils
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlin.reflect.KClass
import connection.ConnectionMonitor
import connection.ConnectionState
import permissions.PermissionRequester
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The view model is resolved lazily from viewModelClass, so subclasses only pass their KClass, for
 * example ScanFragment(MyScanViewModel::class).
 */
abstract class ScanFragment<T : ScanViewModel>(
    private val viewModelClass: KClass<T>
) : BaseFragment() {

    protected val viewModel: T by viewModelForClass(viewModelClass)

    /**
     * Re-enables frame analysis after a scan, an error retry or a resume. The camera is rebound
     * only after startCamera has bound it once, so before the permission is granted this call only
     * clears the two flags.
     */
    protected fun restartScanning() {
        if (::camera.isInitialized) {
            startCamera()
        }
        barcodeDetected = false
        scanPaused = false
    }

    /**
     * Set by markScanPaused when the submit button is shown or the fragment pauses. While true,
     * processImage closes frames without decoding them.
     */
    private var scanPaused = false
    /**
     * Starts true so the first resume asks for the camera permission. The settings button sets it
     * again, so returning from system settings checks the permission a second time.
     */
    private var permissionPending = true
    /**
     * True only until the first connection event arrives. observePermissions uses it to skip that
     * first event.
     */
    private var scanReady = true

    /**
     * Created once in startCamera and reused for every rebind. The image analyzer runs on its
     * single thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var camera: Camera

    /**
     * Set when a frame yields a barcode value. It stays true until restartScanning, so only one
     * value is reported per scan.
     */
    private var barcodeDetected = false
    private var flashOn = false

    protected val errorHandler: ErrorHandler by inject()

    /**
     * Passed to permissionHelper with the camera request so that onRequestPermissionsResult can be
     * matched to it.
     */
    private val requestCode = 1000
    private val permissionHelper: PermissionRequester by inject()

    /**
     *  Reference to the subscription of the monitor,
     *  kept so it can be disposed in onDestroy
    **/
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scan_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setHasOptionsMenu(true)
        setActionBarTitle(normalize("scanning"))

        // Listeners and observers are attached before viewModel.startScan, so the first LiveData
        // values it posts reach the views.
        observePermissions()
        applyButtonLabels()
        bindListeners()
        updateFlashIcon()
        observeViewModel()

        viewModel.startScan()
    }

    /**
     * Lets subclasses force or skip the permission check on the next resumeScanning.
     */
    protected fun setPermissionPending(value: Boolean) {
        permissionPending = value
    }

    protected fun requestCameraAccess() {
        checkCameraPermission()
    }

    override fun onDestroyView() {
        // The subscription lives on the view's lifetime, because its callbacks touch views.
        // onDestroy disposes it again in case the view path was skipped.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The executor is shut down only when startCamera created it.
        if (::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }

        disposable?.dispose()

        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fragments shown or hidden by a transaction receive no onPause or onResume, so hiding
        // pauses scanning here and showing resumes it.
        if (hidden) pauseScanning() else resumeScanning()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        // Every menu item is reported as handled. Only the home item acts, by going back.
        return true
    }

    override fun onPause() {
        super.onPause()
        pauseScanning()
    }

    override fun onResume() {
        super.onResume()
        resumeScanning()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards every result to permissionHelper, which holds the onGranted, onRationale and
        // onPermanentDenied callbacks given in checkCameraPermission.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun processImage(scanner: BarcodeScanner, imageProxy: ImageProxy) {
        // Skipped frames must still be closed, because CameraX delivers no further frames to the
        // analyzer until the current ImageProxy is closed.
        if (barcodeDetected || scanPaused) {
            imageProxy.close()
            return
        }

        // rotationDegrees is passed so that ML Kit decodes the frame upright. A proxy without an
        // image is closed at once by the elvis branch.
        imageProxy.image?.let { image ->
            val imageToAnalyze = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)

            // Task listeners added without an executor run on the main thread, so
            // handleScannedCode can touch views. Only the first barcode with a non-null raw value
            // is used.
            scanner.process(imageToAnalyze).addOnSuccessListener { barcodes ->
                barcodes.getOrNull(0)?.rawValue?.let { rawValue ->
                    barcodeDetected = true
                    handleScannedCode(rawValue)
                }
            }.addOnFailureListener { error ->
                Log.e("BarcodeScanner", error.message ?: "")
            }.addOnCompleteListener {
                // The complete listener runs after both success and failure, so the frame is
                // released whatever the outcome.
                imageProxy.image?.close()
                imageProxy.close()
            }
        } ?: imageProxy.close()
    }

    /**
     * Called on cameraExecutor for each frame. A scanner client is obtained from the options here,
     * on every call.
     */
    private fun analyzeFrame(options: BarcodeScannerOptions, imageProxy: ImageProxy) {
        val scanner = BarcodeScanning.getClient(options)
        processImage(scanner, imageProxy)
    }

    private fun applyButtonLabels() {
        requireView().findViewById<Button>(proceedButton).text = normalize("scanner_proceed_button")
        requireView().findViewById<Button>(settingsButton).text = normalize("scanner_button_settings")
        requireView().findViewById<TextView>(helperText).text = normalize("scanner_helper_text")
    }

    /**
     * Clearing manualInput first fires onTextChanged with empty text, which resets the result to
     * "-". showResultText then writes the scanned value, so the order of these two lines decides
     * what is shown.
     */
    private fun handleScannedCode(rawValue: String) {
        requireView().findViewById<EditText>(manualInput).setText("")
        showResultText(rawValue)
        // A camera scan is reported through onScanError on purpose: view models tell it apart from
        // typed input that way (the tool scan then updates the tool's position).
        viewModel.onScanError(rawValue)
    }

    private fun submitManualInput() {
        hideKeyboard()
        // Surrounding whitespace is trimmed, so "  A12 " submits "A12". Empty or whitespace-only
        // input is ignored without calling the view model.
        val value = requireView().findViewById<EditText>(manualInput).text.toString().trim().toString()
        if (value.isNotEmpty()) {
            viewModel.onScanResult(value)
        }
    }

    /**
     * Only stops decoding. The camera stays bound, and the preview keeps running.
     */
    private fun pauseScanning() {
        markScanPaused()
    }

    private fun resumeScanning() {
        // The permission request runs before the flag is cleared, and its callbacks may start the
        // camera. restartScanning then rebinds only a camera that is already bound.
        if (permissionPending) {
            requestCameraAccess()
        }
        permissionPending = false
        resetResultText()
        restartScanning()
    }

    private fun resetResultText() {
        // "-" is the placeholder that stands for no value.
        requireView().findViewById<TextView>(resultText).text = "-"
    }

    private fun bindListeners() {
        // Tapping the empty background dismisses the keyboard.
        requireView().findViewById<LinearLayout>(rootLayout).setOnClickListener {
            hideKeyboard()
        }

        // Returning false lets the EditText still take focus and place the cursor. Lifting the
        // finger shows the submit button, which also pauses camera decoding while the user types.
        requireView().findViewById<EditText>(manualInput).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) showSubmitButton()
            false
        }

        // Returning false leaves the default IME handling of the Done action in place after
        // submitting.
        requireView().findViewById<EditText>(manualInput).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) submitManualInput()
            false
        }

        requireView().findViewById<EditText>(manualInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // Mirrors typed text into the result view as the user types. Clearing the field brings
            // back the "-" placeholder.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newText = s.toString()
                if (newText.isNotEmpty()) showResultText(newText) else resetResultText()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        requireView().findViewById<Button>(proceedButton).setOnClickListener {
            submitManualInput()
        }

        // Marks the permission as pending, so the next resumeScanning checks it again after the
        // user comes back from system settings.
        requireView().findViewById<Button>(settingsButton).setOnClickListener {
            hideKeyboard()
            permissionPending = true
            AppSettings.openSettings(requireContext())
        }

        requireView().findViewById<ImageButton>(flashButton).setOnClickListener {
            // Taps are ignored until startCamera has bound a camera. After that each tap toggles
            // the torch, and the icon follows flashOn.
            if (!::camera.isInitialized) return@setOnClickListener
            flashOn = !flashOn
            camera.cameraControl.enableTorch(flashOn)
            updateFlashIcon()
        }

        requireView().findViewById<PreviewView>(previewView).setOnTouchListener { _, event ->
            when (event.action) {
                // ACTION_DOWN must be consumed, or the view does not receive the matching
                // ACTION_UP.
                MotionEvent.ACTION_DOWN -> true
                MotionEvent.ACTION_UP -> {
                    val factory = requireView().findViewById<PreviewView>(previewView).meteringPointFactory
                    // The tap's view coordinates are turned into a metering point, and a focus and
                    // metering action is built on that point.
                    val point = factory.createPoint(event.x, event.y)
                    val action = FocusMeteringAction.Builder(point).build()
                    // Focus is requested only once the camera is bound. camera is lateinit and is
                    // only set in startCamera.
                    if (::camera.isInitialized) camera.cameraControl.startFocusAndMetering(action)
                    true
                }
                else -> false
            }
        }
    }

    private fun updateFlashIcon() {
        if (flashOn) {
            requireView().findViewById<ImageButton>(flashButton).setImageDrawable(
                ContextCompat.getDrawable(requireActivity(), R.drawable.icon_camera_flash_on)
            )
        } else {
            requireView().findViewById<ImageButton>(flashButton).setImageDrawable(
                ContextCompat.getDrawable(requireActivity(), R.drawable.icon_camera_flash_off)
            )
        }
    }

    /**
     * For example, "  QR1 " is shown as "QR1", and "   " falls back to the "-" placeholder.
     */
    private fun showResultText(value: String) {
        val sanitized = value.trim().toString()
        if (sanitized.isNotEmpty()) {
            requireView().findViewById<TextView>(resultText).text = sanitized
        } else {
            resetResultText()
        }
    }

    private fun observeViewModel() {
        // A null value counts as not scanning and shows the scan panel.
        viewModel.scanning.observe(viewLifecycleOwner) { isScanning ->
            if (isScanning == true) showProgress() else showScanPanel()
        }

        // The retry callback passed to the handler restarts scanning once the error has been dealt
        // with.
        viewModel.errorEvents.observe(viewLifecycleOwner) { error ->
            activity?.let { activity ->
                errorHandler.handleError(activity, error) { restartScanning() }
            }
        }

        viewModel.summaryMessage.observe(viewLifecycleOwner) { hint ->
            requireView().findViewById<EditText>(manualInput).hint = hint
        }

        // A null status clears the title to an empty string.
        viewModel.scanStatus.observe(viewLifecycleOwner) { state ->
            state?.let { setActionBarTitle(it) } ?: setActionBarTitle("")
        }

        viewModel.scannedIdMessage.observe(viewLifecycleOwner) { value ->
            requireView().findViewById<TextView>(scannedIdText).text = value
        }

        // Only true has an effect here: it enables the home button, and false never disables it.
        viewModel.busy.observe(viewLifecycleOwner) { isBusy ->
            if (isBusy == true) enableHomeButton()
        }

        // The manual input field is shown only once the view model reports that the scan has
        // started, and is hidden otherwise, including for null.
        viewModel.scanStarted.observe(viewLifecycleOwner) { started ->
            if (started == true) requireView().findViewById<EditText>(manualInput).visibility = VISIBLE else requireView().findViewById<EditText>(manualInput).visibility = GONE
        }
    }

    /**
     * The progress bar and hidden panels stay in place until permissionHelper calls one of the
     * callbacks. The rationale and permanent-denial cases both leave only the settings button as a
     * way forward.
     */
    private fun checkCameraPermission() {
        showProgress()
        hideInfoPanel()
        hideSettingsButton()

        permissionHelper.requestPermissions(
            this,
            listOf(android.Manifest.permission.CAMERA),
            requestCode,
            onGranted = {
                showScanPanel()
                startCamera()
                showInfoPanel()
            },
            onRationale = {
                showScanPanel()
                showSettingsButton()
                hideInfoPanel()
            },
            onPermanentDenied = {
                showScanPanel()
                showSettingsButton()
                hideInfoPanel()
            }
        )
    }

    private fun startCamera() {
        // The executor is created on the first call and kept. Later calls from restartScanning
        // reuse it.
        if (!::cameraExecutor.isInitialized) cameraExecutor = Executors.newSingleThreadExecutor()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main executor, because the code inside it reads views and binds
        // the use cases.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(requireView().findViewById<PreviewView>(previewView).surfaceProvider)
            }

            // Only these five formats are decoded. Other barcode types in view produce no result.
            val barcodeOptions = BarcodeScannerOptions
                .Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_PDF417,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93
                )
                .build()

            // The analyzer runs on cameraExecutor, so analyzeFrame and processImage run off the
            // main thread.
            val imageAnalyzer = ImageAnalysis.Builder()
                .build()
                .also {
                    it.setAnalyzer(cameraExecutor) { imageProxy ->
                        analyzeFrame(barcodeOptions, imageProxy)
                    }
                }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Unbinding first lets repeated calls from restartScanning replace the earlier
                // preview and analyzer instead of adding more use cases.
                cameraProvider.unbindAll()
                // The camera follows the activity's lifecycle. If binding throws, camera keeps its
                // previous value, or stays uninitialized on the first call, so flash and focus
                // taps then do nothing.
                camera = cameraProvider.bindToLifecycle(requireActivity(), cameraSelector, preview, imageAnalyzer)

                // The flash button is shown only when the bound camera reports a flash unit.
                if (camera.cameraInfo.hasFlashUnit()) {
                    requireView().findViewById<ImageButton>(flashButton).visibility = VISIBLE
                } else {
                    requireView().findViewById<ImageButton>(flashButton).visibility = GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, androidx.core.content.ContextCompat.getMainExecutor(requireContext()))
    }

    private fun observePermissions() {
        disposable = ConnectionMonitor(requireActivity())
            .observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                // The first emitted state is ignored
                if (!scanReady) {
                    // An open state shows the submit button, which pauses scanning, and hides the
                    // activity overlay. Any other state restores the scan panel, restarts scanning
                    // and shows the overlay.
                    if (event.state == ConnectionState.OPEN) {
                        showSubmitButton()
                        hideOverlay()
                    } else {
                        resetSubmitState()
                        showOverlay()
                    }
                }
                // scanReady starts true, so the first event only clears it, and every later event
                // reaches the branch above.
                scanReady = false
            }
    }

    private fun showScanPanel() {
        requireView().findViewById<ProgressBar>(progressBar).visibility = GONE
        requireView().findViewById<RelativeLayout>(scanPanel).visibility = VISIBLE
    }

    private fun showSubmitButton() {
        // Alpha 0 hides the scan panel but keeps its layout space, so the input below it does not
        // move.
        requireView().findViewById<RelativeLayout>(scanPanel).alpha = 0f
        requireView().findViewById<Button>(proceedButton).visibility = VISIBLE
        markScanPaused()
    }

    private fun resetSubmitState() {
        requireView().findViewById<RelativeLayout>(scanPanel).alpha = 1f
        requireView().findViewById<Button>(proceedButton).visibility = GONE
        // Restores the state that showSubmitButton changed and clears both scan flags.
        restartScanning()
    }

    private fun hideKeyboard() {
        KeyboardUtils.hide(requireContext(), requireView().findViewById<EditText>(manualInput))
    }

    private fun showOverlay() {
        // The overlay belongs to the activity's layout. If the activity has none, these calls do
        // nothing.
        val overlay = requireActivity().findViewById<CoordinatorLayout>(coordinatorLayout) ?: return
        overlay.alpha = 1f
        overlay.visibility = VISIBLE
    }

    private fun hideOverlay() {
        val overlay = requireActivity().findViewById<CoordinatorLayout>(coordinatorLayout) ?: return
        overlay.alpha = 0f
        overlay.visibility = GONE
    }

    private fun showInfoPanel() {
        requireView().findViewById<RelativeLayout>(infoPanel).visibility = VISIBLE
    }

    private fun hideInfoPanel() {
        requireView().findViewById<RelativeLayout>(infoPanel).visibility = GONE
    }

    private fun markScanPaused() {
        scanPaused = true
    }

    private fun showSettingsButton() {
        requireView().findViewById<Button>(settingsButton).visibility = VISIBLE
    }

    private fun hideSettingsButton() {
        requireView().findViewById<Button>(settingsButton).visibility = GONE
    }

    private fun showProgress() {
        // INVISIBLE keeps the scan panel's space, so the layout stays put while the progress bar
        // is shown.
        requireView().findViewById<RelativeLayout>(scanPanel).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(progressBar).visibility = VISIBLE
    }
}
