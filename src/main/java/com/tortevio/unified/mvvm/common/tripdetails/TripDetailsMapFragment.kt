/*
 * Hosts a MapView inside a FrameLayout built in code, with a button overlaid at the bottom end,
 * and forwards each fragment lifecycle call to the MapView. The map arrives asynchronously in
 * onViewCreated. Until then googleMap is null and showRoute does nothing, so the map callback
 * draws the current tripRoute value and the LiveData observer handles later changes.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.i18n.normalize
import app.mapping.typeColor
import app.tripdetails.TripDetailsViewModel2
import app.tripdetails.TripRouteContainer
import com.google.android.gms.maps.CameraUpdateFactory
import com.tortevio.vallevel.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The map section of trip details: a plain map drawing the view model's route (tripRoute) as one
 * line in the trip type's colour. A tap on the map goes to the view model; its button splits the trip.
 */
class TripDetailsMapFragment : Fragment() {
    // Shared with the hosting activity
    private val viewModel: TripDetailsViewModel2 by activityViewModel()

    private var mapView: MapView? = null
    /**
     * Set only inside getMapAsync and cleared in onDestroyView; showRoute uses it as the gate for
     * drawing.
     */
    private var googleMap: GoogleMap? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FrameLayout(requireContext()).apply {
        mapView = MapView(requireContext()).also {
            // The saved bundle goes to MapView.onCreate here because the MapView is created
            // together with the view.
            it.onCreate(savedInstanceState)
            addView(it)
        }
        // The split screen opens from here; the view model tells whether the trip may be split.
        addView(Button(requireContext()).apply {
            id = R.id.split_trip_button
            text = normalize("split_trip")
            setOnClickListener { viewModel.evviTor() }
        }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView?.getMapAsync { map ->
            googleMap = map
            map.setOnMapClickListener { viewModel.onMapClicked() }
            showRoute(viewModel.tripRoute.value)
        }
        viewModel.tripRoute.observe(viewLifecycleOwner) { showRoute(it) }
    }

    private fun showRoute(route: TripRouteContainer?) {
        val map = googleMap ?: return
        map.clear()
        // Positions with a null lat or long are dropped, so three positions where one lacks long
        // give a two-point line. map.clear runs first, so a null route or a route with no usable
        // points leaves the map empty.
        val points = route?.tripRoutePointsList.orEmpty().mapNotNull { position ->
            val lat = position.lat
            val long = position.long
            if (lat != null && long != null) LatLng(lat, long) else null
        }
        if (route == null || points.isEmpty()) return
        map.addPolyline(
            PolylineOptions().addAll(points).color(ContextCompat.getColor(requireContext(), route.currentTripType.typeColor))
        )
        // The camera centres on the first point at zoom 14, not on the bounds of the whole route.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.first(), 14f))
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The MapView is destroyed with the view and both references are dropped, so a recreated
        // view builds a new MapView and waits for a new map.
        mapView?.onDestroy()
        mapView = null
        googleMap = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }
}
