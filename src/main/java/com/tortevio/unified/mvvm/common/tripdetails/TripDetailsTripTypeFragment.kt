/*
 * Shows a trip's type as a two-state toggle between work and private, which the user can switch by
 * swiping or tapping. After the view is created, the labels are filled in and two LiveData values
 * from the shared view model are observed. Each trip type emission updates the cached `tripType`
 * field, the background colour and the MotionLayout state. The `canDeleteTrip` emission decides
 * whether the gesture listener is attached at all. Gestures never change the UI directly: they ask
 * the view model for the new type and wait for the observer to apply it.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.common.tripdetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.fleet2.UsageType
import i18n.normalize
import app.mapping.TripFormatting
import app.tripdetails.TripDetailsViewModel2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import app.gesture.SwipeGestureListener
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

class TripDetailsTripTypeFragment : Fragment() {

    /**
     * Last type received from the view model, which the gesture callbacks read to decide what to
     * do. Until the first emission it stays unspecified, so swipes do nothing and a tap asks for
     * workType.
     */
    private var tripType: UsageType = UsageType.unspecified

    private fun bindLabels() {
        requireView().findViewById<TextView>(ViewIds.tripStatusText).text = normalize("trip_status")
        requireView().findViewById<TextView>(ViewIds.privateTripText).text = normalize("private_trip")
        requireView().findViewById<TextView>(ViewIds.workTripText).text = normalize("work_trip")
    }

    private fun attachTouchListener() {
        // A fresh listener is created on each call, so every true `canDeleteTrip` emission
        // replaces the previous handler.
        val gestureListener = TripTypeGestureListener(requireContext())
        requireView().findViewById<View>(ViewIds.tripTypeTouchArea).setOnTouchListener { view, event ->
            handleTouch(gestureListener, view, event)
        }
    }

    private fun handleTouch(
        gestureListener: TripTypeGestureListener,
        view: View?,
        event: MotionEvent?
    ): Boolean {
        // A null event is reported as not consumed.
        if (event == null) return false

        // Keep the parent from intercepting the touch while a gesture is in progress
        if (event.action == MotionEvent.ACTION_UP) {
            // ACTION_UP hands interception back to the layout's parent and then reports a click on
            // the touched view.
            requireView().findViewById<RelativeLayout>(ViewIds.tripTypeLayout)
                .parent.requestDisallowInterceptTouchEvent(false)
            view?.performClick()
        } else if (event.action == MotionEvent.ACTION_DOWN) {
            requireView().findViewById<RelativeLayout>(ViewIds.tripTypeLayout)
                .parent.requestDisallowInterceptTouchEvent(true)
        }

        // The gesture detector's result becomes the consumed flag for this event.
        return gestureListener.gestureDetector.onTouchEvent(event)
    }

    private fun toggleTripType() {
        // Any type other than workType, including unspecified, maps to workType. Only workType
        // maps to privateType.
        val newType = if (tripType == UsageType.workType)
            UsageType.privateType else UsageType.workType
        // No UI change happens here: the view model's emission comes back through
        // observeViewModel.
        viewModel.updateTripType(newType)
    }

    private fun updateTripTypeUi(tripType: UsageType, animate: Boolean) {
        // Animated changes take 250 ms. Otherwise a 1 ms duration makes the MotionLayout jump
        // almost at once to the target state.
        if (animate) {
            requireView().findViewById<MotionLayout>(ViewIds.tripTypeMotionLayout).setTransitionDuration(250)
        } else {
            requireView().findViewById<MotionLayout>(ViewIds.tripTypeMotionLayout).setTransitionDuration(1)
        }

        // The end state means work. Every other type, unspecified included, shows the start state
        // with the private label and icon.
        if (tripType == UsageType.workType) {
            requireView().findViewById<MotionLayout>(ViewIds.tripTypeMotionLayout).transitionToEnd()
            requireView().findViewById<Button>(ViewIds.tripTypeButton).text = normalize("work_trip")
            requireView().findViewById<Button>(ViewIds.tripTypeButton)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_work_car, 0, 0, 0)
        } else {
            requireView().findViewById<MotionLayout>(ViewIds.tripTypeMotionLayout).transitionToStart()
            requireView().findViewById<Button>(ViewIds.tripTypeButton).text = normalize("private_trip")
            requireView().findViewById<Button>(ViewIds.tripTypeButton)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_private_car, 0, 0, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.trip_details_trip_type_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindLabels()
        observeViewModel()
    }

    // Resolved from the activity's view model store with this fragment's Koin scope
    val viewModel: TripDetailsViewModel2 by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            TripDetailsViewModel2::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            scope = getKoinScope()
        )
    }

    private fun observeViewModel() {
        // Null containers are ignored, leaving the current UI and cached type unchanged.
        viewModel.tripType.observe(viewLifecycleOwner) { tripTypeContainer ->
            tripTypeContainer?.let {
                tripType = it.tripType
                requireView().findViewById<RelativeLayout>(ViewIds.tripTypeLayout)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), TripFormatting.getTypeColor(tripType)))
                updateTripTypeUi(tripType, it.animated)
            }
        }

        viewModel.canDeleteTrip.observe(viewLifecycleOwner) { canDelete ->
            if (canDelete == true) {
                attachTouchListener()
            } else {
                detachTouchListeners()
            }
        }
    }

    /**
     * Clears touch listeners on the touch area, the layout and the button, although
     * attachTouchListener only sets one on the touch area.
     */
    private fun detachTouchListeners() {
        requireView().findViewById<View>(ViewIds.tripTypeTouchArea).setOnTouchListener(null)
        requireView().findViewById<RelativeLayout>(ViewIds.tripTypeLayout).setOnTouchListener(null)
        requireView().findViewById<Button>(ViewIds.tripTypeButton).setOnTouchListener(null)
    }

    inner class TripTypeGestureListener(context: Context) : SwipeGestureListener(context) {

        /**
         * Swiping right only moves private to work, and swiping left only moves work to private. A
         * tap toggles from any state.
         */
        override fun onSwipeRight() {
            if (tripType == UsageType.privateType) {
                toggleTripType()
            }
        }

        override fun onSwipeLeft() {
            if (tripType == UsageType.workType) {
                toggleTripType()
            }
        }

        override fun onTap() {
            toggleTripType()
        }
    }

    /**
     * Only defers to the superclass. No view references are held here that would need releasing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
