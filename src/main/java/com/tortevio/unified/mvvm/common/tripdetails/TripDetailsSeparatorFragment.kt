/*
 * Inflates a fixed separator layout with no data binding and no listeners.
 */
package com.tortevio.unified.mvvm.common.tripdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.tripdetails.TripDetailsViewModel2
import com.tortevio.vallevel.R
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TripDetailsSeparatorFragment : Fragment() {

    /**
     * Resolved lazily from the hosting activity's scope.
     */
    private val viewModel: TripDetailsViewModel2 by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.trip_details_separator_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
