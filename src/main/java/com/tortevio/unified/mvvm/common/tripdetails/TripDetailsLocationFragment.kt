/*
 * Shows one tappable row describing the trip's end-point location in one of four looks: create,
 * edit, company or unknown. The row is driven by two LiveData streams from the activity-scoped
 * view model. Each stream caches its latest value in a field and calls updateUi. updateUi
 * recomputes text, colors, icons and visibility from both cached values together, so the result
 * depends only on the latest value of each stream, not on which one arrived first. Taps are
 * forwarded to the view model.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import i18n.normalize
import app.tripdetails.RouteEndPointLocationState
import app.tripdetails.TripDetailsViewModel2
import com.tortevio.vallevel.R
import kotlinx.android.synthetic.main.trip_details_location_fragment.*
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TripDetailsLocationFragment : Fragment() {

    // Shared with the hosting activity
    val viewModel: TripDetailsViewModel2 by activityViewModel()

    // UI State
    private var isLoading: Boolean = false
    /**
     * Holds a default state until the first emission, because updateUi only runs from the
     * observers.
     */
    private var tripState: RouteEndPointLocationState = RouteEndPointLocationState()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.trip_details_location_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupClickListeners()
        observeViewModel()
    }

    private fun setupViews() {
    }

    private fun observeViewModel() {
        // Observe route end point location state
        viewModel.locationState.observe(viewLifecycleOwner) { state ->
            state?.let {
                // Null emissions are skipped, so the previous value stays in effect.
                this@TripDetailsLocationFragment.tripState = it
                updateUi()
            }
        }
        
        // Observe saving location state
        viewModel.loadingLocation.observe(viewLifecycleOwner) { isLoading ->
            isLoading?.let {
                // The loading flag is cached separately so a state emission later still renders
                // with the current loading value.
                this@TripDetailsLocationFragment.isLoading = it
                updateUi()
            }
        }
    }


    private fun updateUi() {
        // Location text logic based on state
        if (!tripState.isLocationExists) {
            // Worked cases: exists=false with centerKnown=true gives create; exists=false with
            // neither center flag gives unknown; exists=true, loaded=true and company=true gives
            // company; exists=true but not loaded gives create.
            if (tripState.isLocationCenterLoading || tripState.isLocationCenterKnown) {
                showCreateLocation()
            }
            else {
                showUnknownRouteEnd()
            }
        }else if(this.isLoading){
            showEditLocation()
        }else if(tripState.isLocationLoaded){
            if(tripState.isLocationCompany){
                showCompanyLocation()
            }else{
                showEditLocation()
            }
        }else{
            showCreateLocation()
        }

        // location visibility logic
        if (isLoading || tripState.isLocationCenterLoading) {
            // Without an existing location, loading only dims text and icon to 0.75 alpha; with
            // one, the spinner replaces them.
            if (!tripState.isLocationExists) {
                txtLocation.alpha = 0.75f
                imgEndPoint.alpha = 0.75f
            } else {
                progressLocation.visibility = View.VISIBLE
                txtLocation.visibility = View.GONE
                imgEndPoint.visibility = View.GONE
            }
        }else{
            // Resets both alpha and visibility, since either loading branch above may have changed
            // them.
            progressLocation.visibility = View.GONE
            txtLocation.visibility = View.VISIBLE
            imgEndPoint.visibility = View.VISIBLE
            txtLocation.alpha = 1f
            imgEndPoint.alpha = 1f
        }
    }

    private fun showCreateLocation() {
        txtLocation.text = normalize("create_my_location")
        context?.let {
            // The color is applied only while the fragment has a context; the text and icons are
            // set either way.
            txtLocation.setTextColor(ContextCompat.getColor(it, R.color.StandardPrivateColor))
        }
        imgFlag.setImageResource(R.drawable.location_flag_empty)
        imgEndPoint.setImageResource(R.drawable.trip_end_point_private_selected)
        contentContainer.visibility = View.VISIBLE
    }

    private fun showEditLocation() {
        txtLocation.text = normalize("edit_my_location")
        context?.let {
            txtLocation.setTextColor(ContextCompat.getColor(it, R.color.StandardPrivateColor))
        }
        imgFlag.setImageResource(R.drawable.location_flag)
        imgEndPoint.setImageResource(R.drawable.trip_end_point_private_selected)
        contentContainer.visibility = View.VISIBLE
    }

    private fun showUnknownRouteEnd() {
        txtLocation.text = normalize("unknown_route_end_point")
        context?.let {
            txtLocation.setTextColor(ContextCompat.getColor(it, R.color.neutral_text_color))
        }
        imgFlag.setImageResource(R.drawable.location_flag_empty)
        // Clears the end-point icon rather than picking a private or work drawable.
        imgEndPoint.setImageDrawable(null)
        contentContainer.visibility = View.GONE
    }

    private fun showCompanyLocation() {
        txtLocation.text = normalize("view_company_location")
        context?.let {
            txtLocation.setTextColor(ContextCompat.getColor(it, R.color.StandardWorkColor))
        }
        imgFlag.setImageResource(R.drawable.location_flag)
        imgEndPoint.setImageResource(R.drawable.trip_end_point_work_selected)
        contentContainer.visibility = View.VISIBLE
    }


    private fun setupClickListeners() {
        clickContainer.setOnClickListener { onLocationClick(it) }
    }

    private fun onLocationClick(view: View) {
        // The view model decides what a tap does; the fragment passes no state with it.
        viewModel.onLocationClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
