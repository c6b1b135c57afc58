// View accessors for R.layout.trip_details_trip_intention_fragment: each looks its view up by id, through the fragment view.
package kotlinx.android.synthetic.main.trip_details_trip_intention_fragment

import android.widget.LinearLayout
import android.widget.TextView
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

/**
 * typeContainer and loadingContainer match the accessors of the same names in
 * trip_details_assignment_fragment and resolve the same ids.
 */
val Fragment.typeContainer: LinearLayout get() = requireView().findViewById(R.id.typeContainer)
val Fragment.loadingContainer: LinearLayout get() = requireView().findViewById(R.id.loadingContainer)
val Fragment.intentionName: TextView get() = requireView().findViewById(R.id.intentionName)
val Fragment.intentionEmptyText: TextView get() = requireView().findViewById(R.id.intentionEmptyText)
/**
 * An EditText, so its text can be read back from the view at call time. Each read returns the live
 * widget found through requireView().
 */
val Fragment.intention: EditText get() = requireView().findViewById(R.id.intention)
