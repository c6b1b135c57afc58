// View accessors for R.layout.trip_details_location_fragment: each looks its view up by id, through the fragment view.
package kotlinx.android.synthetic.main.trip_details_location_fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

/**
 * clickContainer and contentContainer share names and ids with the accessors in
 * trip_details_passages_fragment. The imported package decides which is used, and both return
 * LinearLayout.
 */
val Fragment.clickContainer: LinearLayout get() = requireView().findViewById(R.id.clickContainer)
val Fragment.contentContainer: LinearLayout get() = requireView().findViewById(R.id.contentContainer)
val Fragment.imgEndPoint: ImageView get() = requireView().findViewById(R.id.imgEndPoint)
val Fragment.imgFlag: ImageView get() = requireView().findViewById(R.id.imgFlag)
/**
 * Looked up anew on each read, like every accessor here, so reads before onCreateView or after
 * onDestroyView throw from requireView().
 */
val Fragment.progressLocation: ProgressBar get() = requireView().findViewById(R.id.progressLocation)
val Fragment.txtLocation: TextView get() = requireView().findViewById(R.id.txtLocation)
