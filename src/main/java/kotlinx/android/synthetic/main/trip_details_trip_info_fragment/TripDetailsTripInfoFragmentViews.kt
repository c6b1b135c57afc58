// View accessors for R.layout.trip_details_trip_info_fragment: each looks its view up by id, through the fragment view.
package kotlinx.android.synthetic.main.trip_details_trip_info_fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

/**
 * typeContainer has the same name and id in trip_details_assignment_fragment and
 * trip_details_trip_intention_fragment. The import chosen picks the declaration.
 */
val Fragment.typeContainer: LinearLayout get() = requireView().findViewById(R.id.typeContainer)
/**
 * Each read calls requireView(), which throws IllegalStateException when the fragment has no view.
 */
val Fragment.tripDistanceTextView: TextView get() = requireView().findViewById(R.id.tripDistanceTextView)
val Fragment.distanceName: TextView get() = requireView().findViewById(R.id.distanceName)
val Fragment.tripTimeName: TextView get() = requireView().findViewById(R.id.tripTimeName)
/**
 * tripTime and tripTimeName, like stopTime and stopTimeName, are separate TextViews set by
 * separate reads.
 */
val Fragment.tripTime: TextView get() = requireView().findViewById(R.id.tripTime)
val Fragment.stopTimeName: TextView get() = requireView().findViewById(R.id.stopTimeName)
val Fragment.stopTime: TextView get() = requireView().findViewById(R.id.stopTime)
