package com.tortevio.unified.mvvm.common.cropimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.github.chrisbanes.photoview.PhotoView
import app.cropimage.CropImageState
import app.cropimage.CropImageViewModel
import display.DisplayMetricsUtils
import app.errorhandling.ErrorHandler
import app.i18n.normalize
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date
import kotlin.math.abs

/**
 * Screen to show a bitmap, pan and zoom the image, and crop the bitmap.
 * The crop is calculated by mapping the crop frame from view coordinates to image coordinates.
 */
class CropImageFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.crop_image_fragment, container, false)

        return view
    }

    /**
     * Holds the latest created date from the view model. It is null until that LiveData emits, and
     * it is passed to the crop result unchanged.
     */
    private var selectedDate: Date? = null
    private val errorHandler: ErrorHandler by inject()
    val viewModel: CropImageViewModel by viewModel()

    /**
     * Lifecycle method called when the view is created.
     * Initializes the view.
     *
     * @param view The view created.
     * @param savedInstanceState The saved instance state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
        setButtonText()
        // Limits are set before any image arrives; the later initial scale of 1.5 lies within 1.0
        // to 3.5.
        setScaleLimits()
        setupListeners()

        val data = CropImageState.contract
        val inputBitmap = data.getInputBitmap()
        val infoText = data.getInfoText(activity?.intent)
        val created = data.getCreatedDate(activity?.intent)
        // The observers are registered above, so these values reach showImage, setTitleText and
        // selectedDate once the fragment is started.
        viewModel.postResult(
            inputBitmap,
            infoText,
            created,
        )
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
     * Subscribes to the ViewModel bitmap, info text and created date LiveData.
     * Sets the bitmap image, the title text and the date used for the result.
     */
    private fun observeViewModel() {
        viewModel.getBitmap().observe(this) { image ->
            image?.let { showImage(it) }
        }
        viewModel.getInfoText().observe(this) { image ->
            setTitleText(image)
        }
        viewModel.getCreatedDate().observe(this) { image ->
            selectedDate = image
        }
    }

    /**
     * Pads the given bitmap vertically with transparent space derived from the screen size.
     *
     * @param bitmap The bitmap to pad.
     * @return A new bitmap with original content centered and transparent padding added above and below,
     * or the given bitmap if it has no size.
     */
    private fun padBitmapVertically(bitmap: Bitmap): Bitmap {
        if (bitmap.width <= 0 || bitmap.height <= 0) return bitmap

        val paddingPercentage = 1.2
        // Example: a 1080x2400 screen and a 540x720 bitmap give (2400 * 1.2 - 1080 / 540 * 720) /
        // 2 = (2880 - 1440) / 2 = 720, so the padded bitmap is 540x2160. The ratio is computed in
        // floating point, and the padding is never below 0.
        val paddingPx = (
            (
                DisplayMetricsUtils.ScreenMetricsProvider.displayMetrics(
                    requireContext(),
                ).heightPixels * paddingPercentage -
                    DisplayMetricsUtils.ScreenMetricsProvider.displayMetrics(requireContext()).widthPixels.toDouble() /
                    bitmap.width * bitmap.height
                ) / 2.0
            ).toFloat().coerceAtLeast(0f)

        // The !! throws if the bitmap reports no config.
        val paddedBitmap = Bitmap.createBitmap(
            bitmap.width,
            (bitmap.height + paddingPx.toInt() * 2),
            bitmap.config!!,
        )
        val canvas = Canvas(paddedBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        // Drawing at paddingPx leaves equal transparent bands above and below the original pixels.
        canvas.drawBitmap(bitmap, 0f, paddingPx, null)

        return paddedBitmap
    }

    /**
     * Computes the current crop rectangle from the image view state and sends the cropped bitmap
     * back through the crop result contract.
     */
    private fun cropAndSave() {
        val imageBounds = (findViewCached(ViewIds.imagePhotoView) as PhotoView).displayRect
        val currentDrawable = (findViewCached(ViewIds.imagePhotoView) as PhotoView).drawable ?: return
        // The drawable holds the padded bitmap from showImage, so crop coordinates include the
        // transparent bands.
        val sourceBitmap = currentDrawable.toBitmap()

        // With nothing displayed or a zero-size display rect, no result is sent and the screen
        // stays open.
        if (sourceBitmap.width <= 0 || sourceBitmap.height <= 0 ||
            imageBounds.width() <= 0 || imageBounds.height() <= 0
        ) {
            return
        }

        // This is bitmap pixels per on-screen pixel, taken from the width alone, which assumes
        // both axes share one scale. Example: a 1000 px wide bitmap shown 2000 px wide gives 0.5,
        // and a frame at x = 300 with the image's left edge at -200 maps to (300 + 200) * 0.5 =
        // 250.
        val scale = sourceBitmap.width / imageBounds.width()
        var x = ((findViewCached(ViewIds.cropFrameView)!!.x - imageBounds.left) * scale).toInt()
        var y = ((findViewCached(ViewIds.cropFrameView)!!.y - imageBounds.top) * scale).toInt()
        var width = (findViewCached(ViewIds.cropFrameView)!!.width * scale).toInt()
        var height = (findViewCached(ViewIds.cropFrameView)!!.height * scale).toInt()

        // A frame that starts left of or above the image is clipped. The origin moves to 0 and the
        // size shrinks by the overflow, so the far edge stays put.
        if (x < 0) {
            width -= abs(x)
            x = 0
        }

        if (y < 0) {
            height -= abs(y)
            y = 0
        }

        // Clipping can push a size below zero when the frame lies wholly outside the image, so
        // each size is floored at 0.
        width = if (width >= 0) width else 0
        height = if (height >= 0) height else 0
        if (width <= 0 || height <= 0 || x >= sourceBitmap.width || y >= sourceBitmap.height) return

        // The last two arguments trim the rectangle at the right and bottom edges, because
        // createBitmap rejects a region that extends past the source.
        val croppedBitmap = Bitmap.createBitmap(
            sourceBitmap,
            x,
            y,
            if ((x + width) > sourceBitmap.width) (sourceBitmap.width - x) else width,
            if ((y + height) > sourceBitmap.height) (sourceBitmap.height - y) else height,
        )

        CropImageState.contract.finishWithResult(
            requireActivity(),
            croppedBitmap,
            selectedDate,
        )
    }

    /**
     * Sets the text of the title TextView.
     *
     * @param text The text to display in the title.
     */
    private fun setTitleText(text: String?) {
        (findViewCached(ViewIds.titleTextView) as TextView).setText(text)
    }

    /**
     * Sets the bitmap to the image view and handles auto-scaling via a layout listener.
     *
     * @param image The image to display.
     */
    private fun showImage(image: Bitmap) {
        val paddedBitmap = padBitmapVertically(image)
        (findViewCached(ViewIds.imagePhotoView) as PhotoView).setImageBitmap(paddedBitmap)
        // This runs for every new bitmap, so each image starts at initialScale after its next
        // layout.
        setupInitialScale()
    }

    /**
     * Sets the text of the crop button.
     */
    private fun setButtonText() {
        (findViewCached(ViewIds.cropButton) as Button).text = "crop_image".normalize()
    }

    /**
     * Configures click listeners for the back and crop buttons.
     */
    private fun setupListeners() {
        (findViewCached(ViewIds.backButton) as ImageButton).setOnClickListener {
            // Navigate back to the previous screen
            activity?.onBackPressed()
        }

        (findViewCached(ViewIds.cropButton) as Button).setOnClickListener {
            cropAndSave()
        }
    }

    /**
     * Registers a global layout listener to set the initial zoom level
     * once the view's dimensions are known.
     */
    private fun setupInitialScale() {
        // The listener removes itself on its first call, so the scale is applied once per image,
        // after layout has given the view its size.
        val currentScale = initialScale
        (findViewCached(ViewIds.imagePhotoView) as PhotoView).getViewTreeObserver().addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    (findViewCached(ViewIds.imagePhotoView) as PhotoView).getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    (findViewCached(ViewIds.imagePhotoView) as PhotoView).setScale(currentScale)
                }
            },
        )
    }

    private val initialScale: Float = 1.5f

    /**
     * Configures the minimum and maximum scale levels for the zoomable image view.
     */
    private fun setScaleLimits() {
        (findViewCached(ViewIds.imagePhotoView) as PhotoView).setMinimumScale(1.0f)
        (findViewCached(ViewIds.imagePhotoView) as PhotoView).setMaximumScale(3.5f)
    }
}
