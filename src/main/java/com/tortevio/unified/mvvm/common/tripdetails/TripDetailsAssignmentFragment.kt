/*
 * Shows a trip's assignment card using a view model shared with the hosting activity, and sends
 * taps on the card back to that view model. Once the view exists, onViewCreated sets the click
 * listener and then subscribes to canEditTrip and tripAssignment. Both subscriptions are tied to
 * viewLifecycleOwner, so updates stop when the view is destroyed. canEditTrip switches
 * loadingContainer on or off. tripAssignment is turned into a representation whose title, value
 * and optional description fill the text views.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import kotlinx.android.synthetic.main.trip_details_assignment_fragment.*
import app.machines3.TripAssignmentContainer
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.tripdetails.TripDetailsViewModel2

class TripDetailsAssignmentFragment : Fragment() {

    /**
     * activityViewModel scopes the instance to the activity, so the sibling trip-detail fragments
     * read and write the same state.
     */
    val viewModel: TripDetailsViewModel2 by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.trip_details_assignment_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
        // The synthetic view lookups go through the fragment's view, so wiring has to wait until
        // onCreateView has returned it.
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupListeners() {
        typeContainer.setOnClickListener { onAssignmentClicked(it) }
    }

    private fun onAssignmentClicked(view: View) {
        viewModel.onAssignmentClicked()
    }

    private fun observeViewModel() {
        viewModel.canEditTrip.observe(viewLifecycleOwner) {
            updateLoadingVisibility(it)
        }
        viewModel.tripAssignment.observe(viewLifecycleOwner) {
            bindAssignment(it)
        }
    }

    private fun updateLoadingVisibility(value: Boolean?) {
        // A null value counts as false and hides the container.
        if (value == true) {
            loadingContainer.visibility = View.VISIBLE
        } else {
            loadingContainer.visibility = View.GONE
        }
    }

    private fun bindAssignment(data: TripAssignmentContainer) {
        // A null tripAssignment gives a null representation. The title is then cleared, the value
        // shows "-" and the description is hidden.
        val representation = data.tripAssignment?.createRepresentation(
            data.isProjectApplicable,
            data.isTicketApplicable
        )

        val title = representation?.titleText
        titleTextView.text = title

        val valueText = representation?.valueText ?: "-"
        value.text = valueText

        val description = representation?.descriptionText
        // An empty description is treated like null and the view is set to GONE, so it takes no
        // space in the layout.
        if (!description.isNullOrEmpty()) {
            descriptionTextView.text = description
            descriptionTextView.visibility = View.VISIBLE
        } else {
            descriptionTextView.visibility = View.GONE
        }
    }
}
