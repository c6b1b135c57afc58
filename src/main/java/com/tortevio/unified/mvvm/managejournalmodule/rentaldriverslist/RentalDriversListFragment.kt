package com.tortevio.unified.mvvm.managejournalmodule.rentaldriverslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.model5.RentalSummary
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import display.DisplayMetricsUtils
import gesture.SwipeGestureListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import rentaldrivers.RentalDriverActionListener
import rentaldrivers.RentalDriverAdapter
import rentaldrivers.RentalDriverPickListener
import rentaldrivers.RentalDriversViewModel

/**
 * Drivers and an optional pick listener come in through the constructor. The list is passed to the
 * view model once the view exists. A sheet the system makes again (rotation, process restore) has
 * none of its own: it shows the list its view model kept over a rotation and reports the pick to
 * the screen's primary fragment when that one takes it.
 */
class RentalDriversListFragment(
    private val renreDorList: List<RentalSummary> = emptyList(),
    private val pickListener: RentalDriverPickListener? = null

) : CustomBottomSheetDialogFragment(false, true),
    RentalDriverActionListener {

    lateinit var renreDorListAdapter: RentalDriverAdapter
    val viewModel: RentalDriversViewModel by viewModel()

    /**
     * The choice goes through the view model and comes back through rentalDriverSelection.
     */
    override fun onRentalDriverSelected(rentalDriver: RentalSummary) {
        viewModel.selectRentalDriver(rentalDriver)
    }

    override fun onSheetHidden() {

    }

    private fun observeViewModel() {
        viewModel.renreDorList.observe(this) {
            onDriversLoaded(it)
        }
        viewModel.rentalDriverSelection.observe(this) {
            onDriverSelected(it)
        }
    }

    /**
     * A null list is ignored, and the adapter keeps what it already shows.
     */
    private fun onDriversLoaded(list: List<RentalSummary>?) {
        if (list != null) {
            renreDorListAdapter.setRenreDor(list)
            renreDorListAdapter.notifyDataSetChanged()
        }
    }

    private fun onDriverSelected(driver: RentalSummary) {
        // With no listener, the pick is not reported, but the sheet still closes.
        driverPickListener()?.onRentalDriverPicked(this, driver)
        this.dismiss()
    }

    private fun driverPickListener(): RentalDriverPickListener? =
        pickListener ?: activity?.supportFragmentManager?.primaryNavigationFragment as? RentalDriverPickListener

    private fun setTitle() {
        val titleTextView = requireView().findViewById<TextView>(ViewIds.titleTextView)
        titleTextView.text = normalize("drivers")
    }

    private fun setupTouchDismiss() {
        requireView().findViewById<TextView>(ViewIds.titleTextView).setOnTouchListener(object :
            SwipeGestureListener(requireContext()) {
            override fun onDismiss() {
                this@RentalDriversListFragment.dismiss()
            }

        })
    }

    private fun setupLayoutHeight() {
        val displayHeight = DisplayMetricsUtils.getDisplayMetrics(requireContext()).heightPixels
        // 40% of the screen height: a 2000 px display gives an 800 px content area.
        val layoutHeight = (displayHeight * 0.4).toInt()
        requireView().findViewById<RelativeLayout>(ViewIds.contentLayout).layoutParams.height = layoutHeight
    }

    private fun setupRecycler() {
        // Without an activity, renreDorListAdapter stays uninitialized. onDriversLoaded
        // requires it to be set.
        activity?.let {
            renreDorListAdapter = RentalDriverAdapter(it, this)
            requireView().findViewById<RecyclerView>(ViewIds.renreDorRecyclerView).layoutManager =
                LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.renreDorRecyclerView).adapter = renreDorListAdapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflater.inflate(R.layout.rental_drivers_list_fragment, container, false).also {
            return it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayoutHeight()
        // The recycler must exist before observeViewModel, because loaded drivers go straight into
        // its adapter.
        setupRecycler()
        setupTouchDismiss()
        setTitle()

        // Observers are attached before the list is set, so the first update reaches
        // onDriversLoaded; a view model kept over a rotation keeps the list it holds.
        observeViewModel()
        viewModel.setRenreDorList(viewModel.renreDorList.value ?: renreDorList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
