package com.tortevio.unified.mvvm.common.captureimage

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.otaliastudios.cameraview.CameraListener
import app.capture.image.CaptureImageStore
import app.capture.image.MessageViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import app.errorhandling.ErrorHandler
import com.bumptech.glide.Glide
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CaptureImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.capture_image_fragment, container, false)

        return view
    }

    private val errorHandler: ErrorHandler by inject()
    val viewModel: MessageViewModel by viewModel()

    /**
     * Called immediately after onCreateView is finished to set up ViewModel observation,
     * camera lifecycle binding, and capture/back listeners. Also passes the info text from
     * the launching intent to the ViewModel.
     *
     * @param view the root view of the fragment.
     * @param savedInstanceState previously saved fragment state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
        // Binding to viewLifecycleOwner ties the camera to the view's lifecycle, which ends at
        // onDestroyView, rather than to the fragment's.
        bindCameraLifecycle()
        setupListeners()

        // The info text comes from the hosting activity's intent; a detached fragment passes a
        // null intent.
        val launcher = CaptureImageStore.launcher
        val message = launcher.getInfoText(activity?.intent)
        val data = message
        viewModel.setMessage(data)
    }


    /**
     * Gets a view by ID using a cache to avoid repeated findViewById calls.
     *
     * @param id the resource ID of the view to find.
     * @return the cached or newly found view.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]

        if (view == null) {
            // Only views inside this fragment's root are found; before onCreateView returns or
            // after the view is destroyed the result is null.
            view = getView()?.findViewById(id)
            view?.let { viewCache[id] = it }
        }

        return view
    }

    /**
     * Clears the view cache.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Clears the view cache when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Cached views belong to the destroyed layout; clearing keeps a recreated view from being
        // served the old instances.
        clearViewCache()
    }

    /**
     * Subscribes to the ViewModel message LiveData and updates the title TextView.
     */
    private fun observeViewModel() {
        viewModel.message.observe(this) { text ->
            setTitleText(text)
        }
    }

    /**
     * Sets the text of the title TextView.
     * @param text The text to display in the title.
     */
    private fun setTitleText(text: String?) {
        (findViewCached(ViewIds.titleTextView) as TextView).text = text
    }

    /**
     * Restores the camera action button with its default camera icon and hides
     * the loading indicator after a capture result is delivered.
     */
    private fun resetCaptureState() {
        (findViewCached(ViewIds.captureProgressBar) as ProgressBar).visibility = View.GONE
        (findViewCached(ViewIds.captureButton) as ImageButton).setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.icon_camera),
        )
    }

    /**
     * Configures listeners for UI elements:
     * - Back button to return to the previous screen
     * - Camera listener to handle the taken picture
     * - Capture button to take a photograph
     */
    private fun setupListeners() {
        (findViewCached(ViewIds.backButton) as ImageButton).setOnClickListener {
            // Navigate back to the previous screen
            activity?.onBackPressed()
        }

        (findViewCached(ViewIds.cameraView) as CameraView).addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // A snapshot result is only shown in the preview image; the capture button is not
                // re-enabled and the activity does not finish.
                if (result.isSnapshot) {
                    (findViewCached(ViewIds.cameraView) as CameraView).close()

                    result.toBitmap { decoded ->
                        Glide.with(requireContext()).load(decoded)
                            .into(
                                findViewCached(ViewIds.previewImageView) as ImageView,
                            )
                    }
                    return
                }

                // The button is re-enabled before any check, so a failed decode still allows
                // another capture.
                result.toBitmap { decoded ->
                    (findViewCached(ViewIds.captureButton) as ImageButton).isEnabled = true

                    // Without a decoded bitmap or a measured camera view there is no scale to use;
                    // the spinner then stays visible and nothing is returned.
                    if (decoded == null || decoded.width <= 0 || decoded.height <= 0 ||
                        (findViewCached(ViewIds.cameraView) as CameraView).width <= 0 ||
                        (findViewCached(ViewIds.cameraView) as CameraView).height <= 0
                    ) {
                        return@toBitmap
                    }

                    // Maps the crop frame from preview coordinates to bitmap coordinates,
                    // using the smaller scale and centering the overflow.
                    var scale = decoded.width.toFloat() / (findViewCached(ViewIds.cameraView) as CameraView).width.toFloat()
                    // Example: a 1200x1600 bitmap and a 600x1000 camera view give scale 2.0 and
                    // scaleY 1.6.
                    val scaleY = decoded.height.toFloat() / (findViewCached(ViewIds.cameraView) as CameraView).height.toFloat()
                    var offsetX = 0.0
                    var offsetY = 0.0

                    // The smaller scale wins, so the bitmap overflows the view along one axis by
                    // the same amount on both sides. In the example scale becomes 1.6 and offsetX
                    // = (1200 - 600 * 1.6) / 2 = 120.
                    if (scale > scaleY) {
                        scale = scaleY
                        offsetX = (
                            decoded.width -
                                (findViewCached(ViewIds.cameraView) as CameraView).width * scale
                            ) / 2.0
                    } else {
                        offsetY = (
                            decoded.height -
                                (findViewCached(ViewIds.cameraView) as CameraView).height * scale
                            ) / 2.0
                    }

                    // A crop frame at x = 100 in the view starts at 120 + 100 * 1.6 = 280 in the
                    // bitmap; its width and height are scaled by 1.6 without any offset.
                    val cropped = Bitmap.createBitmap(
                        decoded,
                        (offsetX + findViewCached(ViewIds.cropFrameView)!!.x * scale).toInt(),
                        (offsetY + findViewCached(ViewIds.cropFrameView)!!.y * scale).toInt(),
                        (findViewCached(ViewIds.cropFrameView)!!.width * scale).toInt(),
                        (findViewCached(ViewIds.cropFrameView)!!.height * scale).toInt(),
                    )

                    // The capture UI is restored before the cropped bitmap is handed back through
                    // the launcher.
                    resetCaptureState()
                    CaptureImageStore.launcher.finishWithBitmap(requireActivity(), cropped)
                }
            }
        })

        (findViewCached(ViewIds.captureButton) as ImageButton).setOnClickListener {
            (findViewCached(ViewIds.captureButton) as ImageButton).isEnabled = false
            // The button stays disabled until a non-snapshot picture result arrives, so a second
            // tap cannot start another capture meanwhile.
            showCapturing()
            (findViewCached(ViewIds.cameraView) as CameraView).takePicture()
        }
    }

    /**
     * Binds the CameraView lifecycle to the fragment's view lifecycle.
     */
    private fun bindCameraLifecycle() {
        (findViewCached(ViewIds.cameraView) as CameraView).setLifecycleOwner(viewLifecycleOwner)
    }

    /**
     * Shows the in-progress capture state (loading spinner, hidden icon).
     */
    private fun showCapturing() {
        (findViewCached(ViewIds.captureProgressBar) as ProgressBar).visibility = View.VISIBLE
        (findViewCached(ViewIds.captureButton) as ImageButton).setImageDrawable(null)
    }
}
