/*
 * Displays a vehicle's position, the user's position and the route of an ongoing trip on a Google
 * map, alongside panels for the vehicle, odometer, last trip, fuel and yearly work and private
 * distances. Observers on the activity-scoped view model copy incoming values into fields such as
 * machine, tripSummary, the two locations and several flags, then call refreshPanels,
 * refreshMapState or a narrower update method. Those methods read the fields and redraw markers,
 * the route polyline, texts and visibilities, while updateMapPadding keeps the map's padding clear
 * of whichever panels are visible. The map arrives asynchronously, so refreshes before that only
 * touch views, and the map state is redrawn once getMapAsync delivers it. The MapView's lifecycle
 * is driven from the fragment's own lifecycle callbacks.
 */
package com.tortevio.unified.mvvm.common.drivercarinfo

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.scrollablemapview.ScrollableMapView
import com.tortevio.unified.view.uicontrols.horizontalprogressbar.HorizontalProgressBarView
import com.google.android.gms.maps.model.LatLng
import app.fleet2.MachineWithPosition
import app.fleet2.TripSummary2
import app.fleet2.UsageType
import app.fleet2.UsageType2
import app.format.DistanceFormatter
import app.format.NumberParser
import app.format.PercentFormats
import app.format.TimeFormats
import app.format.ValueFormats
import app.i18n.getUtcYear
import i18n.formatDate
import app.i18n.isToday
import i18n.normalize
import device.info.IntentExtras
import app.journal.entity.TripPosition
import app.machines3.DeviceErrorCode
import app.machines3.PositionMode
import app.telbeno.FragmentArgumentsHelper
import app.telbeno.TelbeNoDistanceData
import app.telbeno.TelbeNoViewModel
import app.telbeno.NotificationType
import app.telbeno.VehicleInfoData
import app.map.dialog.MapDialogs
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import app.mapping.connectionStatus
import app.mapping.getDeviceStatusColor
import app.mapping.getDeviceStatusText
import app.mapping.getOdometerIfPositive
import app.mapping.startPointIcon
import app.mapping.tripColor
import app.mapping.tripLabel
import app.mapping.isApprovedOrAttested
import app.mapping.isLocationValid
import app.mapping.isWork
import app.mapping.roundedOdometer
import app.mapping.vehicleTitle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import app.flags.applyDefaults
import app.map.markers.MarkerIconFactory
import app.push.token.SettingsStorage
import app.text.TextUtils.capitalize
import tripstats.TripsDistance
import app.util.AppSettings
import app.util.DensityUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Shows the vehicle, user and ongoing-trip route on a map, together with the vehicle info panels.
 * All state comes from the activity-scoped TelbeNoViewModel through LiveData observers.
 */
class InformationMapFragment : Fragment() {

    /**
     * Read from the fragment arguments in onViewCreated, where a missing value counts as true. It
     * is copied into showVehicleLocation each time a usable vehicle position arrives.
     */
    private var showLocationArg: Boolean = true

    /**
     * Mirrors the view model's stealthRequested value. While it is true, updateTripPanel does not
     * make the driving status panel visible again, so the panels stay collapsed.
     */
    private var isCollapsed: Boolean = false
    /**
     * Set from viewModel.canEdit, with null counting as false. When false, the info panels are
     * hidden and the route and vehicle marker are removed, leaving only the user marker. The flag
     * also decides whether the camera follows the user.
     */
    private var canEdit: Boolean = true
    /**
     * Set from viewModel.editable, with null counting as false. Only moveCameraToUser reads it.
     */
    private var editable: Boolean = false
    /**
     * Set from viewModel.tripsTypeMode, whose null values are ignored. It picks the text and color
     * of the driving status panel when no trip is ongoing.
     */
    private var usageType: UsageType2 = UsageType2.unspecified

    /**
     * Set from viewModel.stealthEnabled. When false, the refueling layout is hidden and no fuel
     * figures are written.
     */
    private var isRefuelingAvailable: Boolean = false
    /**
     * Set from viewModel.hasStealthMode. It is one of the three conditions that
     * updateEvviTorVisibility checks.
     */
    private var isSplitOngoingTripAvailable: Boolean = false

    /**
     * Null until getMapAsync delivers the map, and null again after onDestroyView. Every map call
     * goes through a safe call, so marker, polyline and camera updates are skipped while it is
     * null.
     */
    private var map: GoogleMap? = null

    /**
     * Built only from a machine whose latitude and longitude are both non-zero, and null
     * otherwise. A null value removes the vehicle marker and hides the locate button.
     */
    private var vehicleLocation: LatLng? = null
    /**
     * Handed to the map settings dialog. It is true only when a vehicle position exists and the
     * showLocation argument allows it.
     */
    private var showVehicleLocation: Boolean = false
    /**
     * The marker currently drawn for vehicleLocation. Its position is compared with
     * vehicleLocation so the marker is recreated only when the position changes.
     */
    private var vehicleMarker: Marker? = null

    /**
     * Latest value from viewModel.currentLocation. The user marker, the camera-follow rule and the
     * locate button depend on it.
     */
    private var userLocation: LatLng? = null
    private var userMarker: Marker? = null

    /**
     * The route line and its start and heading markers. clearTripMarkers always removes all three
     * together, and drawTripRoute redraws them together.
     */
    private var routePolyline: Polyline? = null
    private var firstTripMarker: Marker? = null
    private var lastTripMarker: Marker? = null

    /**
     * Both are replaced at once by each tripState value and are read by nearly every update
     * method.
     */
    private var machine: MachineWithPosition? = null
    private var tripSummary: TripSummary2? = null
    /**
     * Notification type of the dialog currently shown. The dialog buttons hand it back to the view
     * model, and hideDialog clears it.
     */
    private var dialogData: NotificationType? = null

    /**
     * Scoped to the hosting activity, so every fragment of that activity observes the same
     * LiveData instances.
     */
    val viewModel: TelbeNoViewModel by activityViewModel()

    /**
     * Padding values in dp, converted to pixels in updateMapPadding. The inner gap is added only
     * on a side that already has a visible panel.
     */
    private val innerGapDp = 8.0
    private val sideMarginDp = 20.0
    /**
     * Zoom level used by every camera move made in moveCamera.
     */
    private val zoomLevel = 16f

    /**
     * Placeholder written into panel texts whose value is missing.
     */
    private val emptyValue = "---"

    /**
     * Resolved lazily through Koin the first time each one is used.
     */
    private val mapDialogs: MapDialogs by inject()
    private val markerIcons: MarkerIconFactory by inject()
    private val settings: SettingsStorage by inject()

    /**
     * Registers a new receiver to listen for map type change request, then
     * changes map type to requested type.
     */
    private fun registerMapTypeReceiver() {
        // Called once per view from initialize and paired with the unregister call in
        // onDestroyView. LocalBroadcastManager delivers only broadcasts sent inside this app
        // process with the action "MapTypeUpdated".
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            mapTypeReceiver,
            IntentFilter("MapTypeUpdated")
        )
    }

    /**
     * Unregisters map type notifications receiver.
     */
    private fun unregisterMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)
    }

    /**
     * Map type request listener. Changes map type to the requested type on event.
     */
    private val mapTypeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The map type is read from the intent by IntentExtras. A broadcast that arrives before
        // the map exists is dropped, not stored, and refreshMapState later applies the stored
        // default type from settings.
        override fun onReceive(context: Context, intent: Intent) {
            val type = IntentExtras.getMapType(intent)
            map?.mapType = type
        }
    }

    /**
     * Initialize UI.
     */
    private fun initialize() {
        // Runs from onViewCreated before initMap, so the first refreshPanels sees a null map and
        // default fields: panels show placeholders and no markers are drawn. setTexts runs first,
        // so texts that the refresh writes, such as the driving status title, replace the static
        // ones. Observers are registered last; their values arrive later, and each one triggers
        // its own refresh.
        setTexts()
        setupProgressAndButtons()
        refreshPanels()
        registerMapTypeReceiver()
        setClickListeners()
        observeViewModel()
    }

    /**
     * Removes the user marker when there is no user location or a trip is ongoing, because the
     * route then takes over the map. Otherwise the marker is recreated only when its position
     * differs from userLocation, so repeated identical values leave it in place. The camera then
     * moves to the user only under the rules in moveCameraToUser.
     */
    private fun updateUserMarker() {
        val user = this.userLocation
        val hasTrip = this.tripSummary?.ongoingTrip
        if (user == null || hasTrip != null) {
            clearUserMarker()
            return
        }
        // A missing marker has a null position, so on first use this comparison is true and the
        // marker gets added.
        if (user != userMarker?.position) {
            clearUserMarker()
            addUserMarker()
        }
        moveCameraToUser()
    }

    /**
     * Removing the map object and nulling the field keep the field in step with what is drawn.
     * Calling this when nothing is drawn does nothing.
     */
    private fun clearVehicleMarker() {
        vehicleMarker?.remove()
        vehicleMarker = null
    }

    private fun clearUserMarker() {
        userMarker?.remove()
        userMarker = null
    }

    /**
     * The route is always redrawn from scratch, so all three trip objects are cleared before any
     * new ones are drawn.
     */
    private fun clearTripMarkers() {
        routePolyline?.remove()
        firstTripMarker?.remove()
        lastTripMarker?.remove()
        routePolyline = null
        firstTripMarker = null
        lastTripMarker = null
    }

    /**
     * Handles two cases. With an ongoing trip and at least one route point, the vehicle marker
     * gives way to the route, which is removed and drawn again on every call. Otherwise any route
     * is removed and the vehicle marker follows vehicleLocation: it is recreated only when the
     * position changed, and the camera moves to the vehicle on every call. An ongoing trip with an
     * empty route list falls into the second case.
     */
    private fun updateTripMap() {
        val hasTrip = this.tripSummary?.ongoingTrip
        val points = this.tripSummary?.ongoingTripRoutePoints ?: emptyList()
        val hasRoute = points.isNotEmpty()
        if (hasTrip != null && hasRoute) {
            clearVehicleMarker()
            clearTripMarkers()
            drawTripRoute()
        } else {
            clearTripMarkers()
            val location = vehicleLocation
            if (location != null) {
                if (location != vehicleMarker?.position) {
                    clearVehicleMarker()
                    this.addVehicleMarker()
                }
                moveCamera(vehicleLocation)
            } else {
                clearVehicleMarker()
            }
        }
    }

    /**
     * Does nothing without a vehicle location. With a null map the field stays null, and a null
     * marker position never equals the location, so the next refresh tries again.
     */
    private fun addVehicleMarker() {
        val machine = vehicleLocation ?: return
        val icon = BitmapDescriptorFactory.fromBitmap(markerIcons.getBlackPIcon()!!)
        val options = MarkerOptions()
            .position(machine)
            .anchor(0.5f, 0.5f)
            .icon(icon)
            .rotation(0f)
        this.vehicleMarker = map?.addMarker(options)
    }

    /**
     * Like addVehicleMarker, but draws the user pin from a drawable resource. A null map leaves
     * userMarker null, so a later updateUserMarker retries.
     */
    private fun addUserMarker() {
        val loc = this.userLocation ?: return
        val options = MarkerOptions()
            .position(loc)
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_map_pin))
            .rotation(0f)
        this.userMarker = map?.addMarker(options)
    }

    /**
     * Builds the polyline from only the route points that have both coordinates, in the trip's
     * color. The start marker uses the raw first point and the heading marker the raw last point,
     * so an end without full coordinates gets no marker, although the line is still drawn.
     * Example: three points whose last one lacks a longitude give a two-point line, a start marker
     * only, and a camera move to the first point.
     */
    private fun drawTripRoute() {
        val trip = this.tripSummary?.ongoingTrip ?: return
        val routePoints = this.tripSummary?.ongoingTripRoutePoints ?: emptyList()
        if (routePoints.isEmpty()) return
        val latLngs = routePoints.toLatLngList(::toLatLng)
        val color = trip.tripColor
        routePolyline = createRoutePolyline(latLngs, color)
        val first = routePoints.firstOrNull()
        val firstLat = first?.lat
        val firstLng = first?.long
        val firstPoint = if (firstLat != null && firstLng != null) {
            LatLng(firstLat, firstLng)
        } else {
            null
        }

        if (firstPoint != null) {
            val options = MarkerOptions()
                .position(firstPoint)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(trip.startPointIcon))
                .rotation(0f)
            firstTripMarker = map?.addMarker(options)
        }
        val last = routePoints.lastOrNull()
        val lastLat = last?.lat
        val lastLng = last?.long
        val lastPoint = if (last != null && lastLat != null && lastLng != null) {
            LatLng(lastLat, lastLng)
        } else {
            null
        }
        // The heading marker needs at least two route points, so a route with a single point shows
        // only the start marker.
        if (last != null && lastPoint != null && routePoints.size > 1) {
            // The heading bitmap combines the trip color with the value that getOdometerIfPositive
            // returns for the last point.
            val odometer = last.getOdometerIfPositive()
            val icon = BitmapDescriptorFactory.fromBitmap(
                markerIcons.createHeadingMarkerBitmap(color, odometer)
            )
            val options = MarkerOptions()
                .position(lastPoint)
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .rotation(0f)

            lastTripMarker = map?.addMarker(options)
        }
        // The camera goes to the newest position when it has coordinates, otherwise to the start.
        // When neither end has coordinates the camera is not moved.
        moveCamera(lastPoint ?: firstPoint)
    }

    /**
     * Moves camera to the given location at predefined zoom level.
     */
    private fun moveCamera(location: LatLng?) {
        // A null location leaves the camera where it is, which drawTripRoute relies on when
        // neither end point has coordinates.
        if (location == null) return
        // The map-loaded callback postpones the move until the map can take camera updates. map is read again
        // inside the lambda, so a null map makes it a no-op.
        map?.setOnMapLoadedCallback {
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel))
        }
    }

    /**
     * Because && binds tighter than ||, the camera follows the user when editing is not allowed,
     * or when editable is true and there is no vehicle location. Example: canEdit true, editable
     * true and a known vehicle give no move, so the vehicle keeps the camera. canEdit false always
     * moves. canEdit true with editable false never moves.
     */
    private fun moveCameraToUser() {
        val loc = this.userLocation ?: return
        if (!canEdit || editable && vehicleLocation == null) {
            moveCamera(loc)
        }
    }

    /**
     * The button is visible only when both the user and the vehicle positions exist and no trip is
     * ongoing. Its click handler falls back to 0.0 for a missing coordinate, a case this rule
     * keeps the button hidden for.
     */
    private fun updateLocateButton() {
        val btn = requireView().findViewById<ImageButton>(ViewIds.map_navigate_button)
        val hasTrip = tripSummary?.ongoingTrip != null
        when {
            hasTrip -> btn.visibility = View.GONE
            vehicleLocation != null && userLocation != null -> btn.visibility = View.VISIBLE
            else -> btn.visibility = View.GONE
        }
    }

    /**
     * Update information related to machine panel.
     */
    private fun updateVehicleInfo() {
        // Returns early when the fragment is not attached, because the lookups below need a
        // context.
        if (context == null) {
            return
        }
        // Joins the non-empty parts in the order title, description, manufacturer, model. For
        // example, a title "Van 3", an empty description and a model "Transit" give "Van 3,
        // Transit". When every part is null or empty the placeholder is shown.
        val nameParts = buildList {
            machine?.vehicleTitle?.let {
                if (it.isNotEmpty()) add(it)
            }
            machine?.description?.let {
                if (it.isNotEmpty()) add(it)
            }
            machine?.manufacturer?.let {
                if (it.isNotEmpty()) add(it)
            }
            machine?.model?.let {
                if (it.isNotEmpty()) add(it)
            }
        }.joinToString(", ")
        val vehicleNameTextView =
            requireView().findViewById<TextView>(ViewIds.vehicle_info_name_textView)
        if (nameParts.isNotEmpty()) {
            vehicleNameTextView.text = nameParts
        } else {
            vehicleNameTextView.text = emptyValue
        }
        val vehicle = machine
        // Without a machine, or with any connection status other than none, the battery voltage is
        // hidden. The status tag shows the error text only for an existing machine with a non-null
        // status; otherwise it keeps whatever it showed before.
        if (vehicle == null || vehicle.connectionStatus() !== DeviceErrorCode.none) {
            val vehicle_info_battery_voltage_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_battery_voltage_textView)
            if (vehicle != null) {
                vehicle.connectionStatus()?.let { updateConnectionStatus(it) }
            }
            vehicle_info_battery_voltage_textView.visibility = View.GONE
        } else {
            val vehicle_info_connection_status_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_connection_status_textView)
            val vehicle_info_battery_voltage_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_battery_voltage_textView)
            vehicle_info_battery_voltage_textView.visibility = View.VISIBLE
            // A missing voltage is passed on as 0.0, so it shows as "0 V".
            vehicle_info_battery_voltage_textView.text = normalize("battery") + ": " + formatVoltage(
                vehicle.batteryVoltage ?: 0.0
            )
            // With a good connection the tag tells driving from parked: a work or private
            // background during an ongoing trip, a dark one otherwise, always with white text.
            val ongoingTrip = tripSummary?.ongoingTrip
            if (ongoingTrip != null) {
                if (ongoingTrip.isWork) {
                    vehicle_info_connection_status_textView.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.tag_text_view_work_layout_shape
                        )
                } else {
                    vehicle_info_connection_status_textView.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.tag_text_view_private_layout_shape
                        )
                }
                vehicle_info_connection_status_textView.setText(normalize("my_car_on_trip"))
                vehicle_info_connection_status_textView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.White
                    )
                )
            } else {
                vehicle_info_connection_status_textView.background =
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.tag_text_view_dark_layout_shape
                    )
                vehicle_info_connection_status_textView.setText(normalize("my_car_parked"))
                vehicle_info_connection_status_textView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.White
                    )
                )
            }
        }
        val vehicle_info_driving_ban_enabled_textView =
            requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_ban_enabled_textView)
        // The driving ban label is visible only for a machine flagged hasDrivingBan.
        if (vehicle != null && vehicle.hasDrivingBan) {
            vehicle_info_driving_ban_enabled_textView.visibility = View.VISIBLE
        } else {
            vehicle_info_driving_ban_enabled_textView.visibility = View.GONE
        }
    }

    /**
     * Updates last trip panel.
     */
    private fun updateLastTripInfo() {
        // The distance text takes the trip's color, and a missing distance shows the placeholder.
        // Without any last trip, both texts get the placeholder, the color resets to the primary
        // color and the details link is hidden.
        val trip = tripSummary?.lastTrip
        if (trip != null) {
            val vehicle_info_last_trip_distance_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_distance_textView)
            val vehicle_info_last_trip_time_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_time_textView)

            vehicle_info_last_trip_distance_textView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    trip.tripColor
                )
            )

            trip.tripDistanceKm?.let {
                vehicle_info_last_trip_distance_textView.text = DistanceFormatter.formatKilometers(
                    it, withSpace = true
                )
            } ?: run {
                vehicle_info_last_trip_distance_textView.text = emptyValue
            }

            val startTime = trip.startTime
            val endTime = trip.endTime
            // The time range is written only when both times exist. Otherwise the text from an
            // earlier trip, or from the layout, stays in place.
            if (startTime != null && endTime != null) {
                // The start shows only the clock when the trip began today, and the day and short
                // month before the clock otherwise. The end always shows only the clock, e.g.
                // "14:05 - 14:40".
                val startDateText = if (startTime.isToday) {
                    startTime.formatDate("HH:mm")
                } else {
                    startTime.formatDate("d MMM, HH:mm")
                }
                val endTimeText = endTime.formatDate("HH:mm")
                vehicle_info_last_trip_time_textView.text = "$startDateText - $endTimeText"
            }
            requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_details_textView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_distance_textView).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.primary_color
                )
            )
            requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_distance_textView).text = emptyValue
            requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_time_textView).text = emptyValue
            requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_details_textView).visibility =
                View.GONE
        }
    }

    /**
     * Update information about total odometer reading.
     */
    private fun updateOdometerTexts() {
        // Returns early when the fragment is not attached. The calibrate link is visible only when
        // a machine exists.
        if (context == null) {
            return
        }
        requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_calibrate_textView).visibility =
            if (machine == null) View.GONE else View.VISIBLE
        // The value comes from the summary's roundedOdometer. A missing summary and a missing
        // rounded value both show the placeholder.
        if (tripSummary != null) {
            val odometr = tripSummary?.roundedOdometer
            if (odometr != null) {
                requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_value_textView).text =
                    DistanceFormatter.formatKilometers(odometr)
            } else {
                requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_value_textView).text = emptyValue
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_value_textView).text = emptyValue
        }
        // The label prefix is added only when a today distance exists. Otherwise the placeholder
        // replaces the whole line, label included.
        tripSummary?.todayDistance?.let { today_distance ->
            requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_today_textView).text = normalize("my_car_odometer_today") + ": " +
                        DistanceFormatter.formatKilometers(today_distance, true)
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_today_textView).text = emptyValue
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateRefuelingInfo() {
        // The whole refueling layout is hidden unless refueling is available, and nothing else is
        // written in that case.
        if (!isRefuelingAvailable) {
            requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_refueling_layout).visibility =
                View.GONE
            return
        }
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_refueling_layout).visibility = View.VISIBLE
        val liters = machine?.fuelLiters
        val tankVolume = machine?.fuelTankVolume
        if (liters != null && tankVolume != null) {

            val fuelKm = (liters / tankVolume * 10.0)

            requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_amount_textView).text =
                ValueFormats.formatValue(
                    liters,
                    withSpace = true,
                    suffix = normalize("refueling_liters_short"),
                ) + " (" +
                        DistanceFormatter.formatKilometers(fuelKm, true) + ")"

            requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_consumption_textView).text =
                ValueFormats.formatValue(
                    tankVolume * 10.0,
                    withSpace = true,
                    suffix = normalize("refueling_liters_km"),
                )
        } else {
            // Without both fuel amount and tank volume, the amount shows the placeholder. The
            // second line shows a prompt text when a machine exists, or the placeholder when none
            // does.
            requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_amount_textView).text = emptyValue
            if (machine != null) {
                requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_consumption_textView).text =
                    normalize("my_car_fill_full_tank")
            } else {
                requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_consumption_textView).text = emptyValue
            }
        }
    }

    private fun updateEvviTorVisibility() {
        val trip = tripSummary?.ongoingTrip
        // The split layout is shown only when all three hold: an ongoing trip, the hasStealthMode
        // flag, and a trip that is neither approved nor attested. It is rechecked from
        // refreshMapState and from the canAddMachine and hasStealthMode observers.
        if (trip != null && isSplitOngoingTripAvailable && !trip.isApprovedOrAttested) {
            requireView().findViewById<LinearLayout>(ViewIds.split_trip_layout).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.split_trip_layout).visibility =
                View.GONE
        }
    }

    /**
     * Updates driving status panel
     */
    fun updateTripPanel() {
        // Puts the panel in one of three states. An ongoing trip shows its type-colored
        // background, distance, duration and start address. With no ongoing trip, a machine
        // location that is not valid and trips not disallowed, the panel summarises the default
        // trip type. Anything else hides the panel. Returns early when the fragment is not
        // attached.
        if (context == null) {
            return
        }
        // The panel is made visible here unless collapsed, and the last branch below hides it
        // again.
        if (!isCollapsed) {
            requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout).visibility =
                View.VISIBLE
        }
        val ongoingTrip = tripSummary?.ongoingTrip
        if (ongoingTrip != null) {
            requireView().findViewById<ImageView>(ViewIds.vehicle_info_driving_status_icon_imageView).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_trip_light)
            )
            requireView().findViewById<ImageView>(ViewIds.vehicle_info_driving_status_disclosure_imageView).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.icon_disclosure_standard_light
                )
            )
            // The reference comparison picks the work background only for UsageType.workType;
            // every other trip type gets the private background.
            if (ongoingTrip.tripType === UsageType.workType) {
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout)
                    .setBackgroundResource(R.drawable.container_view_work_layout_shape)
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout)
                    .setBackgroundResource(R.drawable.container_view_private_layout_shape)
            }
            // The TextView textSize setter takes scaled pixels, so the pixel dimensions are
            // converted back with DensityUtils.pxToDp before being applied.
            val standardTextSize =
                DensityUtils.pxToDp(resources.getDimension(R.dimen.standard_text_text_size))
            val standardSubtextSize =
                DensityUtils.pxToDp(resources.getDimension(R.dimen.standard_subtext_text_size))
            val vehicleInfoDrivingStatusTitleTextView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_title_textView)
            run {
                // The title joins the trip label, the lower-cased localized word for trip and the
                // started-from text, separated by spaces.
                vehicleInfoDrivingStatusTitleTextView.text = "${ongoingTrip.tripLabel} ${normalize("trip").lowercase(Locale.getDefault())} ${normalize("my_car_started_from")}"
                vehicleInfoDrivingStatusTitleTextView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.primary_color_lighted
                    )
                )
                vehicleInfoDrivingStatusTitleTextView.textSize = standardTextSize.toFloat()
            }
            val vehicle_info_driving_status_distance_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_distance_textView)
            run {
                vehicle_info_driving_status_distance_textView.visibility = View.VISIBLE
                vehicle_info_driving_status_distance_textView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.primary_color_lighted
                    )
                )
                vehicle_info_driving_status_distance_textView.text = DistanceFormatter.formatKilometers(
                    ongoingTrip.tripDistanceKm, true, normalize("km"), false
                )
                vehicle_info_driving_status_distance_textView.textSize = standardTextSize.toFloat()
            }
            val vehicle_info_driving_status_trip_duration_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_trip_duration_textView)
            run {
                vehicle_info_driving_status_trip_duration_textView.text = TimeFormats.formatDuration(ongoingTrip.tripTimeSec)
                vehicle_info_driving_status_trip_duration_textView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.standard_text_lighted_color
                    )
                )
                vehicle_info_driving_status_trip_duration_textView.textSize = standardSubtextSize.toFloat()
            }
            val vehicle_info_driving_status_starting_point_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_starting_point_textView)
            run {
                vehicle_info_driving_status_starting_point_textView.visibility = View.VISIBLE
                // A missing start address shows as empty text rather than the placeholder.
                vehicle_info_driving_status_starting_point_textView.text = ongoingTrip.startAddressWithoutPostCodeAndCity ?: ""
                vehicle_info_driving_status_starting_point_textView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.standard_text_lighted_color
                    )
                )
                vehicle_info_driving_status_starting_point_textView.textSize = standardSubtextSize.toFloat()
            }
        } else if (machine?.isLocationValid() != true && usageType != UsageType2.notAllowed) {
            // Does not have ongoing trip
            requireView().findViewById<ImageView>(ViewIds.vehicle_info_driving_status_icon_imageView).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_trip_dark)
            )
            requireView().findViewById<ImageView>(ViewIds.vehicle_info_driving_status_disclosure_imageView).setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.icon_disclosure_standard)
            )
            requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout)
                .setBackgroundResource(R.drawable.container_view_layout_shape)
            val vehicle_info_driving_status_title_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_title_textView)
            // In this state the duration text view holds the default trip type instead of a
            // duration, and the distance and start address views are hidden further down.
            vehicle_info_driving_status_title_textView.text = normalize("new_trips_registered") + ":"
            vehicle_info_driving_status_title_textView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.primary_color
                )
            )
            val standardTextSize =
                DensityUtils.pxToDp(resources.getDimension(R.dimen.standard_text_text_size))
            vehicle_info_driving_status_title_textView.textSize = standardTextSize.toFloat()
            val vehicle_info_driving_status_trip_duration_textView =
                requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_trip_duration_textView)
            vehicle_info_driving_status_trip_duration_textView.textSize = standardTextSize.toFloat()
            // Work and private get capitalised labels in their standard colors. Automatic shows
            // the work schedule text. notAllowed and unspecified clear the text. Any other value
            // leaves the text unchanged.
            when (usageType) {
                UsageType2.workType -> {
                    vehicle_info_driving_status_trip_duration_textView.text =
                        capitalize(normalize("work_trip"))
                    vehicle_info_driving_status_trip_duration_textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.StandardWorkColor
                        )
                    )

                }

                UsageType2.privateType -> {
                    vehicle_info_driving_status_trip_duration_textView.text = capitalize(normalize("private_trip"))
                    vehicle_info_driving_status_trip_duration_textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.StandardPrivateColor
                        )
                    )

                }

                UsageType2.automatic -> {
                    vehicle_info_driving_status_trip_duration_textView.text = normalize("work_schedule")
                    vehicle_info_driving_status_trip_duration_textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.standard_text_color
                        )
                    )
                }

                UsageType2.notAllowed, UsageType2.unspecified -> {
                    vehicle_info_driving_status_trip_duration_textView.text = ""
                    vehicle_info_driving_status_trip_duration_textView.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.standard_text_color
                        )
                    )
                }

                else -> {}
            }
            requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_distance_textView).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_starting_point_textView).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout).visibility =
                View.GONE
        }
        // Panel visibility and content may just have changed, so the map padding is recomputed.
        updateMapPadding()
    }

    /**
     * Updates the work, private and total distances and trip counts of the selected entry.
     */
    private fun updateTripsDistances(tripsDistancesList: List<TripsDistance>, selectedTripsDistance: TripsDistance?) {
        // A selection that is not in the list, including a null selection, gets index -1. Both
        // arrows then become INVISIBLE, which keeps their space in the layout.
        val index = tripsDistancesList.indexOf(selectedTripsDistance)
        if (index < 0) {
            requireView().findViewById<Button>(ViewIds.trips_distance_previous_button).visibility =
                View.INVISIBLE
            requireView().findViewById<Button>(ViewIds.trips_distance_next_button).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<Button>(ViewIds.trips_distance_previous_button).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(ViewIds.trips_distance_next_button).visibility =
                View.VISIBLE
            // The previous arrow is disabled and dimmed to 40% on the first entry, and the next
            // arrow on the last. A one-entry list disables both.
            if (index == 0 && tripsDistancesList.isNotEmpty()) {
                requireView().findViewById<Button>(ViewIds.trips_distance_previous_button).isEnabled = false
                requireView().findViewById<ImageView>(ViewIds.trips_distance_previous_imageView)
                    .setAlpha(0.4f)
            } else {
                requireView().findViewById<Button>(ViewIds.trips_distance_previous_button).isEnabled = true
                requireView().findViewById<ImageView>(ViewIds.trips_distance_previous_imageView)
                    .setAlpha(1.0f)
            }
            if (index == tripsDistancesList.size - 1 && tripsDistancesList.isNotEmpty()) {
                requireView().findViewById<Button>(ViewIds.trips_distance_next_button).isEnabled = false
                requireView().findViewById<ImageView>(ViewIds.trips_distance_next_imageView)
                    .setAlpha(0.4f)
            } else {
                requireView().findViewById<Button>(ViewIds.trips_distance_next_button).isEnabled = true
                requireView().findViewById<ImageView>(ViewIds.trips_distance_next_imageView)
                    .setAlpha(1.0f)
            }
        }
        // Each distance shows "-" when missing, and the trip counts default to 0.
        val workDistance = selectedTripsDistance?.workKm
        val workDistanceTrips: Int = selectedTripsDistance?.workTrips ?: 0
        if (workDistance != null) {
            requireView().findViewById<TextView>(ViewIds.trips_distance_work_textView).text = formatDistanceWithTrips(workDistance, workDistanceTrips)
        } else {
            requireView().findViewById<TextView>(ViewIds.trips_distance_work_textView).text = "-"
        }
        val privateDistance = selectedTripsDistance?.privateKm
        val privateDistanceTrips = selectedTripsDistance?.privateTrips ?: 0
        if (privateDistance != null) {
            requireView().findViewById<TextView>(ViewIds.trips_distance_private_textView).text =
                formatDistanceWithTrips(privateDistance, privateDistanceTrips)
        } else {
            requireView().findViewById<TextView>(ViewIds.trips_distance_private_textView).text = "-"
        }
        // Without a selected entry, the current UTC year is shown.
        val year = selectedTripsDistance?.year ?: Date().getUtcYear()
        requireView().findViewById<TextView>(ViewIds.trips_distance_year_textView).text = year.toString()

        // Total, bar and percentages need both distances. Example: 30 km in 3 trips and 70 km in 5
        // trips give 100 km in 8 trips, bar progress 0.3, and titles with 30 and 70 percent.
        if (workDistance != null && privateDistance != null) {
            val totalDistance = workDistance + privateDistance
            val totalDistanceTrips = workDistanceTrips + privateDistanceTrips
            requireView().findViewById<TextView>(ViewIds.trips_distance_total_textView).text = formatDistanceWithTrips(totalDistance, totalDistanceTrips)
            val workPercent =
                if (totalDistance > 0.0) (workDistance / totalDistance).toFloat() else null
            requireView().findViewById<HorizontalProgressBarView>(ViewIds.trips_distance_progress_bar)
                .progress = workPercent
            if (totalDistance > 0.0) {
                // The work percentage is truncated and private takes the rest: 2 km work out of 3
                // km gives 66 and 34 percent. A zero total leaves the bar empty and the titles
                // without percentages.
                val workPercentage = (workDistance / totalDistance * 100.0).toInt()
                requireView().findViewById<TextView>(ViewIds.trips_distance_work_title_textView).text = normalize("work_trip") + " " + PercentFormats.formatPercent(workPercentage.toDouble())
                requireView().findViewById<TextView>(ViewIds.trips_distance_private_title_textView).text = normalize("private_trip") + " " + PercentFormats.formatPercent(100 - workPercentage.toDouble())
            } else {
                requireView().findViewById<TextView>(ViewIds.trips_distance_work_title_textView).text = normalize("work_trip")
                requireView().findViewById<TextView>(ViewIds.trips_distance_private_title_textView).text = normalize("private_trip")
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.trips_distance_total_textView).text = "-"
            requireView().findViewById<HorizontalProgressBarView>(ViewIds.trips_distance_progress_bar)
                .progress = null
            requireView().findViewById<TextView>(ViewIds.trips_distance_work_title_textView).text = normalize("work_trip")
            requireView().findViewById<TextView>(ViewIds.trips_distance_private_title_textView).text = normalize("private_trip")
        }
        // The distances layout is narrowed to the scroll view's width when it is wider. A width of
        // 0, as before the first layout pass, leaves it unchanged.
        val horizontalScrollViewWidth =
            requireView().findViewById<HorizontalScrollView>(ViewIds.vehicle_info_horizontal_scrollView).width
        val layoutRelative =
            requireView().findViewById<RelativeLayout>(ViewIds.trips_distance_layout)
        val params = layoutRelative.layoutParams
        if (horizontalScrollViewWidth > 0 && params.width > horizontalScrollViewWidth) {
            params.width = horizontalScrollViewWidth
            layoutRelative.layoutParams = params
        }
    }

    /**
     * Update current connection status.
     */
    private fun updateConnectionStatus(status: DeviceErrorCode) {
        // The text and color both come from the status through the mapping extensions. The
        // background is always the neutral tag.
        val vehicle_info_connection_status_textView =
            requireView().findViewById<TextView>(ViewIds.vehicle_info_connection_status_textView)
        vehicle_info_connection_status_textView.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.tag_text_view_neutral_layout_shape
        )
        vehicle_info_connection_status_textView.text = status.getDeviceStatusText()
        vehicle_info_connection_status_textView.setTextColor(
            ContextCompat.getColor(
                requireContext(), status.getDeviceStatusColor()
            )
        )
    }

    /**
     * Also shows the driving status panel; updateTripPanel, which refreshPanels calls right after,
     * may hide it again.
     */
    private fun showInfoPanels() {
        requireView().findViewById<RelativeLayout>(ViewIds.vehicle_info_layout)
            .visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout).visibility =
            View.VISIBLE
        requireView().findViewById<HorizontalScrollView>(ViewIds.vehicle_info_horizontal_scrollView)
            .visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(ViewIds.map_expand_button).visibility =
            View.VISIBLE
    }


    private fun hideInfoPanels() {
        requireView().findViewById<RelativeLayout>(ViewIds.vehicle_info_layout)
            .visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout).visibility =
            View.GONE
        requireView().findViewById<HorizontalScrollView>(ViewIds.vehicle_info_horizontal_scrollView)
            .visibility = View.GONE
        requireView().findViewById<ImageButton>(ViewIds.map_expand_button).visibility =
            View.GONE
    }

    /**
     * The map state is refreshed first, whatever canEdit is. The panel updates run only when
     * editing is allowed; otherwise all panels and the expand button are hidden. Every call
     * rewrites every panel from the current fields.
     */
    private fun refreshPanels() {
        refreshMapState()
        if (canEdit) {
            showInfoPanels()
            updateVehicleInfo()
            updateTripPanel()
            updateOdometerTexts()
            updateLastTripInfo()
            updateRefuelingInfo()
        } else {
            hideInfoPanels()
        }
    }

    private fun refreshMapState() {
        // Applies the stored default map type on each refresh, so a type set by the map type
        // broadcast lasts only until the next refresh.
        map?.mapType = settings.getDefaultMapTypeValue()
        if (canEdit) {
            updateTripMap()
        } else {
            clearTripMarkers()
            clearVehicleMarker()
        }
        updateUserMarker()
        updateLocateButton()
        updateEvviTorVisibility()
    }

    private fun updateMapPadding() {
        // Example: a 300 px vehicle panel with a gap of 16 px gives top 316. A 120 px trip panel
        // plus a 200 px scroll view give bottom 336. A side with no visible panel stays at 0, with
        // no gap added.
        val gap = DensityUtils.dpToPx(innerGapDp).toInt()
        val sideMargin = DensityUtils.dpToPx(sideMarginDp).toInt()
        var top = 0
        val vehicleInfo = requireView().findViewById<RelativeLayout>(ViewIds.vehicle_info_layout)
        if (vehicleInfo.visibility == View.VISIBLE) {
            // A view that has not been laid out yet reports height 0, so padding computed before
            // layout leaves that panel out.
            top += vehicleInfo.height
        }
        if (top > 0) {
            top += gap
        }
        var bottom = 0
        val tripPanel = requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout)
        if (tripPanel.visibility == View.VISIBLE) {
            bottom += tripPanel.height
        }
        val scroll = requireView().findViewById<HorizontalScrollView>(ViewIds.vehicle_info_horizontal_scrollView)
        if (scroll.visibility == View.VISIBLE) {
            bottom += scroll.height
        }
        if (bottom > 0) {
            bottom += gap
        }
        // GoogleMap padding shifts the camera target and the map controls, keeping markers clear
        // of the panels that overlay the map.
        map?.setPadding(sideMargin, top, sideMargin, bottom)
    }

    /**
     * Observe view model
     */
    private fun observeViewModel() {
        // Collapsing hides the panel container, the driving status panel and the distances scroll
        // view, then recomputes padding and only the map state. Expanding shows the container and
        // scroll view, then runs refreshPanels, which lets updateTripPanel decide the driving
        // status panel.
        viewModel.stealthRequested.observe(viewLifecycleOwner) { response: Boolean? ->
            isCollapsed = response == true
            if (response == true) {
                requireView().findViewById<ImageButton>(ViewIds.map_expand_button).setImageResource(R.drawable.map_collapsing)
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_panels_layout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout).visibility =
                    View.GONE
                requireView().findViewById<HorizontalScrollView>(ViewIds.vehicle_info_horizontal_scrollView).visibility =
                    View.GONE
                updateMapPadding()
                refreshMapState()
            } else {
                requireView().findViewById<ImageButton>(ViewIds.map_expand_button).setImageResource(R.drawable.map_expanding)
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_panels_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<HorizontalScrollView>(ViewIds.vehicle_info_horizontal_scrollView).visibility =
                    View.VISIBLE
                updateMapPadding()
                refreshPanels()
            }
        }
        // keepScreenOn keeps the display on while this view is visible in its window and running
        // is true.
        viewModel.timerRunning.observe(viewLifecycleOwner) { running: Boolean ->
            val vehicle_info_scrollable_linear_layout = requireView().findViewById<RelativeLayout>(
                ViewIds.vehicle_info_scrollable_linear_layout
            )
            vehicle_info_scrollable_linear_layout.keepScreenOn = running
        }
        viewModel.tripState.observe(viewLifecycleOwner) { response: VehicleInfoData ->


            machine = response.vehicleInfo
            tripSummary = response.lastTripsOverview

            // A missing coordinate is read as 0.0, and the position is used only when both
            // coordinates are non-zero. Otherwise the vehicle marker goes away and the settings
            // dialog is told not to show the vehicle.
            val machine = machine
            val lat = machine?.positionLatitude ?: 0.0
            val lng = machine?.positionLongitude ?: 0.0
            if (machine != null && lat != 0.0 && lng != 0.0) {
                this.vehicleLocation = LatLng(lat, lng)
                this.showVehicleLocation = showLocationArg
            } else {
                this.vehicleLocation = null
                this.showVehicleLocation = false
            }

            refreshPanels()
        }
        // This value decides whether the refueling section appears.
        viewModel.stealthEnabled.observe(viewLifecycleOwner) { response: Boolean ->

            isRefuelingAvailable = response
            refreshPanels()
        }
        // This value shows or hides the stealth layout, and the split-trip layout is then checked
        // again.
        viewModel.canAddMachine.observe(viewLifecycleOwner) { response: Boolean? ->
            if (response == true) {
                showStealthLayout()
            } else {
                hideStealthLayout()
            }
            updateEvviTorVisibility()
        }
        viewModel.hasStealthMode.observe(viewLifecycleOwner) { response: Boolean ->
            isSplitOngoingTripAvailable = response
            updateEvviTorVisibility()
        }
        // A null value is ignored and the previous type is kept. Only the trip panel depends on
        // it, so only that panel is updated.
        viewModel.tripsTypeMode.observe(viewLifecycleOwner) { response: UsageType2? ->
            if (response != null) {
                usageType = response
                updateTripPanel()
            }
        }
        // A null value counts as false. Each change redraws panels and map state through
        // refreshPanels.
        viewModel.canEdit.observe(viewLifecycleOwner) {
            canEdit = it == true
            refreshPanels()
        }
        viewModel.editable.observe(viewLifecycleOwner) {
            editable = it == true
            refreshPanels()
        }
        // While processing, the progress bar replaces both the content and the loading layout.
        // Afterwards the content is shown with its alpha reset to 1.
        viewModel.processing.observe(viewLifecycleOwner) { response: Boolean? ->
            val vehicle_info_loading_linear_layout = requireView().findViewById<LinearLayout>(
                ViewIds.vehicle_info_loading_linear_layout
            )
            val vehicle_info_loading_progress_bar =
                requireView().findViewById<ProgressBar>(ViewIds.vehicle_info_loading_progress_bar)
            if (response == true) {
                vehicle_info_loading_progress_bar.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_content_layout)
                    .visibility = View.GONE
                vehicle_info_loading_linear_layout.visibility = View.GONE
            } else {
                vehicle_info_loading_progress_bar.visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_content_layout)
                    .alpha = 1.0f
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_content_layout)
                    .visibility = View.VISIBLE
                vehicle_info_loading_linear_layout.visibility = View.VISIBLE
            }
        }
        // While refreshing, a spinner takes the place of the driving status icon, texts and
        // disclosure arrow.
        viewModel.refreshing.observe(
            viewLifecycleOwner
        ) { response: Boolean? ->
            val vehicle_info_driving_status_refreshing_progress_bar =
                requireView().findViewById<ProgressBar>(ViewIds.vehicle_info_driving_status_refreshing_progress_bar)
            val vehicle_info_driving_status_icon_imageView =
                requireView().findViewById<ImageView>(ViewIds.vehicle_info_driving_status_icon_imageView)
            if (response == true) {
                vehicle_info_driving_status_refreshing_progress_bar.visibility = View.VISIBLE
                vehicle_info_driving_status_icon_imageView.visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_texts_layout)
                    .visibility = View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_disclosure_layout)
                    .visibility = View.GONE
            } else {
                vehicle_info_driving_status_refreshing_progress_bar.visibility = View.GONE
                vehicle_info_driving_status_icon_imageView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_texts_layout)
                    .visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_disclosure_layout)
                    .visibility = View.VISIBLE
            }
        }
        // Only the user marker and the locate button depend on the user position, so no full
        // refresh runs.
        viewModel.currentLocation.observe(viewLifecycleOwner) { response: LatLng? ->
            this.userLocation = response

            updateUserMarker()
            updateLocateButton()
        }
        // A null value is ignored and the previous distances stay on screen.
        viewModel.telbeNoState.observe(viewLifecycleOwner) { response: TelbeNoDistanceData? ->
            if (response != null) {
                updateTripsDistances(response.tripsDistancesList, response.selectedTripsDistance)
            }
        }
        // The dialog is a layout inside this fragment's view. A null state hides it and clears
        // dialogData.
        viewModel.dialogState.observe(viewLifecycleOwner) { dialogState ->
            if (dialogState != null) {
                showDialog(
                    dialogState.title,
                    dialogState.message,
                    dialogState.cancelButtonTitle,
                    dialogState.actionButtonTitle,
                    dialogState.notificationType
                )
            } else {
                hideDialog()
            }
        }
        // A null value leaves the enter layout's visibility unchanged.
        viewModel.stealthTrip.observe(viewLifecycleOwner) { response: Boolean? ->
            if (response != null) {
                if (response) {
                    requireView().findViewById<RelativeLayout>(ViewIds.stealth_mode_enter_layout)
                        .visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(ViewIds.stealth_mode_enter_layout)
                        .visibility = View.GONE
                }
            }
        }
        // Null is treated like the default mode, which shows the normal map buttons. The other two
        // modes hide those buttons and show the mode overlay, with either the position-unavailable
        // content or the stealth info content.
        viewModel.tripMode.observe(viewLifecycleOwner) { tripMode ->
            when (tripMode) {
                null, PositionMode.defaultMode -> {
                    requireView().findViewById<LinearLayout>(ViewIds.map_buttons_layout)
                        .visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.map_bottom_buttons_layout)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(ViewIds.map_mode_layout)
                        .visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.position_unavailable_layout)
                        .visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.stealth_mode_info_layout)
                        .visibility = View.GONE
                }

                PositionMode.unknownPositionMode -> {
                    requireView().findViewById<LinearLayout>(ViewIds.map_buttons_layout)
                        .visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.map_bottom_buttons_layout)
                        .visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(ViewIds.map_mode_layout)
                        .visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.position_unavailable_layout)
                        .visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.stealth_mode_info_layout)
                        .visibility = View.GONE
                }

                PositionMode.stealthMode -> {
                    requireView().findViewById<LinearLayout>(ViewIds.map_buttons_layout)
                        .visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.map_bottom_buttons_layout)
                        .visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(ViewIds.map_mode_layout)
                        .visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.position_unavailable_layout)
                        .visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.stealth_mode_info_layout)
                        .visibility = View.VISIBLE
                }
            }
        }
        // progressVisible drives the enter-button loading state, and odometerPending drives the
        // exit-button loading state.
        viewModel.progressVisible.observe(viewLifecycleOwner) { visible ->
            if (visible == true) {
                showStealthLoading()
            } else {
                hideStealthLoading()
            }
        }
        viewModel.odometerPending.observe(viewLifecycleOwner) { pending ->
            if (pending == true) {
                showStealthExitLoading()
            } else {
                hideStealthExitLoading()
            }
        }
    }

    /**
     * Show loading and disable button while requesting stealth mode state change.
     */
    private fun showStealthLoading() {
        // The enter button is disabled and removed from the layout while the progress bar shows,
        // so it cannot be tapped again during the request.
        requireView().findViewById<ProgressBar>(ViewIds.stealth_mode_enter_progress_bar)
            .visibility = View.VISIBLE
        val stealth_mode_enter_button =
            requireView().findViewById<ImageButton>(ViewIds.stealth_mode_enter_button)
        requireView().findViewById<ImageButton>(ViewIds.stealth_mode_enter_button).isEnabled = false
        stealth_mode_enter_button.visibility = View.GONE
    }

    /**
     * Hide loading and enable button when request to stealth is done.
     */
    private fun hideStealthLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.stealth_mode_enter_progress_bar)
            .visibility = View.GONE
        val stealth_mode_enter_button =
            requireView().findViewById<ImageButton>(ViewIds.stealth_mode_enter_button)
        requireView().findViewById<ImageButton>(ViewIds.stealth_mode_enter_button).isEnabled = true
        stealth_mode_enter_button.visibility = View.VISIBLE
    }

    // Displays the stealth mode layout.
    private fun showStealthLayout() {
        requireView().findViewById<RelativeLayout>(ViewIds.stealth_mode_layout).visibility =
            View.VISIBLE
    }

    // Hides the stealth mode layout.
    private fun hideStealthLayout() {
        requireView().findViewById<RelativeLayout>(ViewIds.stealth_mode_layout).visibility =
            View.GONE
    }

    /**
     * Show loading and disable the exit button while the request to leave stealth mode runs.
     */
    private fun showStealthExitLoading() {
        // Setting the text size to 0 hides the label while the button keeps its background, so
        // only the progress bar shows the pending state.
        val loadingView: ProgressBar = requireView().findViewById(ViewIds.stealth_mode_exit_progress_bar)
        val buttonView: Button = requireView().findViewById(ViewIds.stealth_mode_exit_button)
        loadingView.visibility = View.VISIBLE
        buttonView.setTextSize(0f)
        buttonView.isEnabled = false
    }

    /**
     * Hide loading and enable button when request to stealth is done.
     */
    private fun hideStealthExitLoading() {
        val loadingView: ProgressBar = requireView().findViewById(ViewIds.stealth_mode_exit_progress_bar)
        val buttonView: Button = requireView().findViewById(ViewIds.stealth_mode_exit_button)
        loadingView.visibility = View.GONE
        // getDimension returns pixels, so the size is restored with COMPLEX_UNIT_PX.
        buttonView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.standard_button_text_size)
        )
        buttonView.isEnabled = true
    }

    /**
     * Sets click listeners of the buttons and panels.
     */
    private fun setClickListeners() {
        // Most listeners only forward to the view model. The settings dialog receives the current
        // map and showVehicleLocation, and calls requestAddVehicle through its callback.
        requireView().findViewById<ImageButton>(ViewIds.map_settings_button).setOnClickListener {
            mapDialogs.showMapSettings(
                requireContext(),
                map,
                showVehicleLocation
            ) { viewModel.requestAddVehicle() }
        }
        // Builds two Location objects from the user and vehicle positions and passes them to
        // AppSettings.openRoute. A missing coordinate becomes 0.0.
        requireView().findViewById<ImageButton>(ViewIds.map_navigate_button).setOnClickListener {
            val source = Location("")
            source.latitude = userLocation?.latitude ?: 0.0
            source.longitude = userLocation?.longitude ?: 0.0
            val destination = Location("")
            destination.latitude = vehicleLocation?.latitude ?: 0.0
            destination.longitude = vehicleLocation?.longitude ?: 0.0
            AppSettings.openRoute(requireContext(), source, destination)
        }
        requireView().findViewById<ImageButton>(ViewIds.map_expand_button).setOnClickListener { viewModel.toggleStealth() }
        requireView().findViewById<RelativeLayout>(ViewIds.vehicle_info_layout).setOnClickListener { viewModel.openTripDetails() }
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_driving_status_layout).setOnClickListener { viewModel.onTripDetailsClick() }
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_odometer_layout).setOnClickListener { viewModel.onCloseDialog() }
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_refueling_history_layout).setOnClickListener { viewModel.onRefuelingHistory() }
        requireView().findViewById<LinearLayout>(ViewIds.vehicle_info_last_trip_layout).setOnClickListener { viewModel.onTripEditRequested() }
        requireView().findViewById<ImageButton>(ViewIds.vehicle_info_refueling_button).setOnClickListener { viewModel.onMachineRequested() }
        requireView().findViewById<ImageButton>(ViewIds.split_trip_button).setOnClickListener { viewModel.onEvviTor() }

        // These call the view model's selectPreviousMachine and selectNextMachine.
        // updateTripsDistances disables them at the ends of the list.
        requireView().findViewById<Button>(ViewIds.trips_distance_previous_button).setOnClickListener{ viewModel.selectPreviousMachine() }
        requireView().findViewById<Button>(ViewIds.trips_distance_next_button).setOnClickListener { viewModel.selectNextMachine() }

        requireView().findViewById<Button>(ViewIds.driverIdLightButton).setOnClickListener { viewModel.onRefreshConfirmed() }
        // Consumes clicks so that they do not reach the views behind the dialog.
        requireView().findViewById<RelativeLayout>(ViewIds.dialog_layout).setOnClickListener { }
        // Negative dialog button.
        requireView().findViewById<TextView>(ViewIds.dialog_cancel_textView).setOnClickListener { viewModel.onDialogDismissed(dialogData) }
        // Positive dialog button.
        requireView().findViewById<TextView>(ViewIds.dialog_action_textView).setOnClickListener { viewModel.onDialogResult(dialogData) }
        // This button enables the use of stealth mode.
        requireView().findViewById<ImageButton>(ViewIds.stealth_mode_enter_button).setOnClickListener { viewModel.onStealthOn() }
        // This button stops the use of stealth mode.
        requireView().findViewById<Button>(ViewIds.stealth_mode_exit_button).setOnClickListener { viewModel.onStealthOff() }
    }

    // Creates the map view and requests the map if it is not there yet.
    private fun initMap(bundle: Bundle?) {
        // MapView.onCreate has to run before the onStart, onResume and other calls that the
        // fragment's lifecycle methods forward later.
        val mapView = requireView().findViewById<ScrollableMapView>(ViewIds.map_view)
        mapView.onCreate(bundle)
        // Markers requested before the map existed were skipped by the safe calls, so padding and
        // the whole map state are recomputed once the map arrives. map is nulled in onDestroyView,
        // so a recreated view requests a new map.
        if (map == null) {
            mapView.getMapAsync { mapInstance ->
                map = mapInstance
                if (mapInstance != null) {
                    mapInstance.applyDefaults()
                }
                updateMapPadding()
                refreshMapState()
            }
        }
    }

    /**
     * Sets the localized texts of the views.
     */
    fun setTexts() {
        // Fills static labels from localization keys through normalize. Section titles are
        // upper-cased in the default locale. The work and private titles are later overwritten,
        // with percentages, by updateTripsDistances.
        requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_status_title_textView).text = normalize("new_trips_registered") + ":"
        requireView().findViewById<TextView>(ViewIds.split_trip_textView).text = normalize("split_ongoing_trip")
        requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_title_textView).text = normalize("machine_odometer").uppercase(Locale.getDefault())
        requireView().findViewById<TextView>(ViewIds.vehicle_info_odometer_calibrate_textView).text = normalize("calibrate_odometer")
        requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_title_textView).text = normalize("my_car_last_trip").uppercase(Locale.getDefault())
        requireView().findViewById<TextView>(ViewIds.vehicle_info_last_trip_details_textView).text = normalize("my_car_last_trip_details")
        requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_title_textView).text = normalize("refueling_fuel").uppercase(Locale.getDefault())
        requireView().findViewById<TextView>(ViewIds.vehicle_info_refueling_history_textView).text = normalize("refueling_tap_to_show_history")
        requireView().findViewById<TextView>(ViewIds.trips_distance_total_title_textView).text = normalize("my_car_total_distance") + ": "
        requireView().findViewById<TextView>(ViewIds.trips_distance_work_title_textView).text = normalize("work_trip")
        requireView().findViewById<TextView>(ViewIds.trips_distance_private_title_textView).text = normalize("private_trip")
        requireView().findViewById<Button>(ViewIds.driverIdLightButton).text = normalize("check_in_as_driver")
        requireView().findViewById<TextView>(ViewIds.vehicle_info_driving_ban_enabled_textView).text =normalize("notification_driving_ban_title")
        requireView().findViewById<TextView>(ViewIds.stealth_mode_description_textView).text = normalize("stealth_mode_description")
        requireView().findViewById<Button>(ViewIds.stealth_mode_exit_button).text = normalize("stealth_mode_exit")
    }

    /**
     * Shows the dialog layout with the given texts.
     */
    private fun showDialog(
        title: String,
        text: String,
        leftButtonTitle: String?,
        rightButtonTitle: String?,
        dialogType: NotificationType?
    ) {
        // dialogData is stored first so that the buttons report the type of this dialog. A null or
        // empty button title hides that button and clears its text.
        dialogData = dialogType
        requireView().findViewById<TextView>(ViewIds.dialog_title_textView).text = title
        requireView().findViewById<TextView>(ViewIds.dialog_message_textView).text = text
        if (leftButtonTitle != null && leftButtonTitle.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.dialog_cancel_textView).text =
                leftButtonTitle
            requireView().findViewById<TextView>(ViewIds.dialog_cancel_textView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.dialog_cancel_textView).text = ""
            requireView().findViewById<TextView>(ViewIds.dialog_cancel_textView).visibility =
                View.GONE
        }
        if (rightButtonTitle != null && rightButtonTitle.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.dialog_action_textView).text =
                rightButtonTitle
            requireView().findViewById<TextView>(ViewIds.dialog_action_textView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(ViewIds.dialog_action_textView).text = ""
            requireView().findViewById<TextView>(ViewIds.dialog_action_textView).visibility =
                View.GONE
        }
        requireView().findViewById<RelativeLayout>(ViewIds.dialog_layout).visibility =
            View.VISIBLE
    }

    /**
     * Hides dialog
     */
    private fun hideDialog() {
        dialogData = null
        requireView().findViewById<RelativeLayout>(ViewIds.dialog_layout).visibility =
            View.GONE
    }

    /**
     * Passes four color resources to the distance progress bar and gives the driver button the
     * normal action-button style.
     */
    private fun setupProgressAndButtons() {
        val view = requireView()

        view.findViewById<HorizontalProgressBarView>(ViewIds.trips_distance_progress_bar)
            .setColors(
                R.color.horizontal_progress_bar_default_color,
                R.color.StandardWorkColor,
                R.color.StandardPrivateColor,
                R.color.White
            )

        ActionButtonStyler.styleButtonType(
            requireContext(),
            view.findViewById(ViewIds.driverIdLightButton),
            ActionButtonType.normal
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, so the fragment manager adds the view itself. Match-parent
        // sizes with weight 1 make it fill a LinearLayout parent.
        val view = inflater.inflate(R.layout.driver_car_info_map_fragment, container, false)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1.0f
        )
        view.layoutParams = params
        return view
    }

    override fun onDestroyView() {
        // Markers are removed and the map is dropped before the MapView is destroyed, so later
        // refreshes and pending camera lambdas see a null map. The receiver is unregistered to
        // match its registration in initialize.
        super.onDestroyView()
        clearTripMarkers()
        clearVehicleMarker()
        clearUserMarker()
        map = null
        requireView().findViewById<ScrollableMapView>(ViewIds.map_view).onDestroy()
        unregisterMapTypeReceiver()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // This callback can run when the fragment has no view, hence the safe calls.
        view?.findViewById<ScrollableMapView>(ViewIds.map_view)?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        // MapView needs every lifecycle event forwarded. onStart, onResume, onPause and onStop
        // each do so after the fragment's own handling.
        requireView().findViewById<ScrollableMapView>(ViewIds.map_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ScrollableMapView>(ViewIds.map_view).onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The fragment may save its state while its view is already destroyed.
        view?.findViewById<ScrollableMapView>(ViewIds.map_view)?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<ScrollableMapView>(ViewIds.map_view).onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<ScrollableMapView>(ViewIds.map_view).onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize needs the view, which exists from here on. It runs before initMap, so the
        // first panel refresh happens without a map, and the map refresh follows from getMapAsync.
        initialize()
        initMap(savedInstanceState)
        // Arguments are read after initialize() has registered the observers. This still comes
        // first because the observers are tied to the view's lifecycle, and LiveData delivers
        // values only once that lifecycle reaches STARTED, which happens after onViewCreated
        // returns.
        val showLocation = FragmentArgumentsHelper.getShowLocation(arguments)
        showLocationArg = showLocation ?: true
    }

    companion object {
        /**
         * The flag is stored for the fragment and read back from its arguments in onViewCreated.
         */
        fun newInstance(showLocation: Boolean): InformationMapFragment {
            val fragment = InformationMapFragment()
            FragmentArgumentsHelper.setShowLocation(fragment, showLocation)
            return fragment
        }
    }

    /**
     * Example: 12 km in 1 trip yields the formatted distance followed by "(1 trip)" from the
     * singular key; counts of 0 or 2 use the plural key. A null from formatInteger leaves only a
     * space before the word.
     */
    private fun formatDistanceWithTrips(distance: Double, tripCount: Int): String =
        run { DistanceFormatter.formatKilometers(distance, true) + " (" +
                    (NumberParser.formatInteger(tripCount) ?: "") + " " +
                    normalize(/* key = */ if (tripCount == 1) "trip" else "trips") +
                    ")" }

    /**
     * Draw polyline route of an ongoing trip
     */
    private fun createRoutePolyline(points: List<LatLng>, colorRes: Int): Polyline?  {
        // The width comes from an integer resource in dp converted to pixels, and the color
        // resource is resolved through the context. With no map the result is null, which leaves
        // routePolyline null.
        val width = DensityUtils.dpToPx(
            resources.getInteger(
                R.integer.map_route_polyline_width
            ).toDouble()).toFloat()
        return map?.addPolyline(
            PolylineOptions()
                .width(width)
                .color(ContextCompat.getColor(requireContext(), colorRes))
                .addAll(points)
        )
    }

    /**
     * Format voltage with one decimal and `V`suffix.
     */
    private fun formatVoltage(value: Double): String {
        // Uses at most one fraction digit, no forced decimals, HALF_UP rounding and the default
        // locale's symbols. For example, 12.46 gives "12.5 V" and 12.0 gives "12 V".
        val formatter = DecimalFormat()
        formatter.roundingMode = RoundingMode.HALF_UP
        formatter.maximumFractionDigits = 1
        return formatter.format(value) + " V"
    }

    /**
     * A point missing either coordinate maps to null, and toLatLngList then drops it.
     */
    private fun toLatLng(point: TripPosition): LatLng? {
        val latitude = point.lat
        val longitude = point.long
        if (latitude == null || longitude == null) {
            return null
        }
        return LatLng(latitude, longitude)
    }

    /**
     * mapNotNull keeps the original order and skips points without coordinates, so the polyline
     * joins the remaining points directly.
     */
    private fun List<TripPosition>.toLatLngList(
        transform: (TripPosition) -> LatLng?
    ): List<LatLng> = mapNotNull(transform)
}
