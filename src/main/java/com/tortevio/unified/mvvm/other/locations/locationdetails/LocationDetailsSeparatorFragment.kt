/*
 * Inflates a static separator layout for the location details screen and holds a
 * LocationEditViewModel shared with the hosting activity, while a map of views keyed by resource
 * id is emptied each time the view hierarchy is destroyed.
 */
package com.tortevio.unified.mvvm.other.locations.locationdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R
import vallevel.location.LocationEditViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LocationDetailsSeparatorFragment : Fragment() {

    // Scoped to the hosting activity
    private val viewModel: LocationEditViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.location_details_separator_fragment, container, false)
    }

    /**
     * Keyed by view resource id; entries must not outlive the view hierarchy they came from, which
     * is why onDestroyView clears it.
     */
    @JvmField
    var cachedViews = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        cachedViews.clear()
    }


}
