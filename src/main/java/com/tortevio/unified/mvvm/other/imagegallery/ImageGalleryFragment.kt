/*
 * Shows a swipeable photo gallery. onViewCreated sets up a transparent toolbar, the pager and its
 * adapter, and the LiveData observers. It then reads the TripAssignmentList and storage type that
 * newInstance stored in the arguments, hands them to ImageLoadViewModel and asks it to load the
 * current file. The view model answers on three streams: fileItems fill the adapter and jump to
 * the selected item, errors go to ErrorHandler, and position makes the adapter refresh that page.
 * Swiping asks the view model for the file at the new page, and a photo tap toggles the toolbar.
 */
package com.tortevio.unified.mvvm.other.imagegallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.errorhandling.ErrorHandler
import app.fleet2.NoteType
import app.machines3.TripAssignmentList
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.PhotoViewPager
import imagegallery.ImageGalleryListener
import imagegallery.ImageGalleryPagerAdapter
import imagegallery.ImageLoadViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ImageGalleryFragment : BaseFragment(), ImageGalleryListener {

    /**
     * Used only by onLoadError to report failures to the hosting activity.
     */
    private val fileService by inject<ErrorHandler>()
    private val viewModel by viewModel<ImageLoadViewModel>()
    /**
     * Assigned in setupPager. Any observer callback that runs before that would throw.
     */
    private lateinit var imageGalleryAdapter: ImageGalleryPagerAdapter

    private fun observeLiveData() {
        viewModel.fileItems.observe(viewLifecycleOwner, { onFileItemsLoaded(it) })
        viewModel.errors.observe(viewLifecycleOwner, { onLoadError(it) })
        viewModel.position.observe(viewLifecycleOwner, { onPageSelectedChanged(it) })
    }

    /**
     * A null list is ignored. Otherwise the adapter's items are replaced and fully redrawn, and
     * the pager jumps without animation to the selected item's index. For example, with items [a,
     * b, c] and b selected, it jumps to page 1.
     */
    private fun onFileItemsLoaded(fileItems: TripAssignmentList?) {
        fileItems?.also {
            imageGalleryAdapter.items = it.items
            imageGalleryAdapter.notifyDataSetChanged()
            requireView().findViewById<PhotoViewPager>(ViewIds.IMAGE_GALLERY_PAGER).setCurrentItem(it.items.indexOf(it.selectedItem), false)
        }
    }

    /**
     * Errors are reported only while the fragment is attached to an activity, and null is passed
     * as the third argument.
     */
    private fun onLoadError(e: Throwable) {
        activity?.also {
            fileService.handleError(it, e, null)
        }
    }

    /**
     * A null position is ignored. A non-null position makes the adapter redraw only that page.
     */
    private fun onPageSelectedChanged(position: Int?) {
        position?.also {
            imageGalleryAdapter.refreshPage(it)
        }
    }

    private fun setupPager() {
        val context = requireContext()

        requireView().findViewById<PhotoViewPager>(ViewIds.IMAGE_GALLERY_PAGER).apply {
            // The adapter gets the pager and this fragment, which is the ImageGalleryListener that
            // implements onPhotoTap.
            imageGalleryAdapter = ImageGalleryPagerAdapter(context, this, this@ImageGalleryFragment)
            adapter = imageGalleryAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Each newly selected page asks the view model to load that file. The scroll
                // callbacks are left empty.
                override fun onPageSelected(position: Int) {
                    viewModel.loadFileAt(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.image_gallery_fragment, container, false)
    }

    /**
     * Home goes back. The method returns true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(ViewIds.TOOLBAR).apply {
            // A transparent toolbar lets the photo show behind it.
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.Transparent))
            setupToolbar(this)
        }
        setActionBarTitle("")
        enableHomeButton()
        setHasOptionsMenu(true)
        // The pager must be set up before the observers, because LiveData may deliver a stored
        // value at once, and onFileItemsLoaded needs the adapter.
        setupPager()
        observeLiveData()

        // These keys must match the ones in newInstance. Without arguments, both the list and the
        // int given to NoteType.fromValue are null.
        val fileItemsContainer = arguments?.getParcelable<TripAssignmentList>("EXTRA_IMAGE_GALLERY_FILE_ITEMS_CONTAINER_KEY")
        val storageType = NoteType.fromValue(arguments?.getInt("EXTRA_IMAGE_GALLERY_STORAGE_TYPE_KEY"))

        viewModel.setFileItems(fileItemsContainer, storageType)
        viewModel.loadCurrentFile()
    }

    /**
     * If the toolbar is GONE, a tap makes it visible. Any other state, VISIBLE or INVISIBLE,
     * becomes GONE.
     */
    override fun onPhotoTap() {
        requireView().findViewById<Toolbar>(ViewIds.TOOLBAR).also {
            if (it.visibility == View.GONE) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * The storage type is stored as its int value and turned back into a NoteType with
         * fromValue in onViewCreated.
         */
        fun newInstance(fileItemsContainer: TripAssignmentList, storageType: NoteType) = ImageGalleryFragment().apply {
            arguments = Bundle().apply {
                putParcelable("EXTRA_IMAGE_GALLERY_FILE_ITEMS_CONTAINER_KEY", fileItemsContainer)
                putInt("EXTRA_IMAGE_GALLERY_STORAGE_TYPE_KEY", storageType.value)
            }
        }
    }
}
