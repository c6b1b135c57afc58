/*
 * Shows the trip's toll passages row. It observes two streams from the activity-scoped view model:
 * hasPassages controls whether the row is shown, and passageCount sets the number. The title is
 * set once when the view is created, and a tap asks the view model to show the passages.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import i18n.normalize
import app.tripdetails.TripDetailsViewModel2
import com.tortevio.vallevel.R
import kotlinx.android.synthetic.main.trip_details_passages_fragment.*
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TripDetailsPassagesFragment : Fragment() {
    // Shared with the hosting activity
    val viewModel: TripDetailsViewModel2 by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.trip_details_passages_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle()
        setupClickListeners()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.hasPassages.observe(viewLifecycleOwner) { hasPassages ->
            updateTollsVisibility(hasPassages)
        }
        viewModel.passageCount.observe(viewLifecycleOwner) { count ->
            updateTollsCount(count)
        }
    }

    private fun updateTollsVisibility(hasPassages: Boolean?) {
        // Both null and false hide the row; only an explicit true shows it.
        if (hasPassages == true) {
            contentContainer.visibility = View.VISIBLE
        } else {
            contentContainer.visibility = View.GONE
        }
    }

    private fun updateTollsCount(count: Int?) {
        // A null count leaves the previously shown number unchanged.
        count?.let {
            txtPassagesCount.text = it.toString()
        }
    }

    private fun setupTitle() {
        // Set once here rather than observed, so it does not follow later changes.
        txtPassagesTitle.text = normalize("tolls")
    }

    private fun setupClickListeners() {
        clickContainer.setOnClickListener { onSeeAllClick(it) }
    }

    /**
     * Tapping the row opens the trip's passages through the shared view model.
     */
    private fun onSeeAllClick(view: View) {
        viewModel.showPassages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
