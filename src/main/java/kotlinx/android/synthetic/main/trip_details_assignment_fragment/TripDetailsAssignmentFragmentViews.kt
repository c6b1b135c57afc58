// View accessors for R.layout.trip_details_assignment_fragment: each looks its view up by id, through the fragment view.
package kotlinx.android.synthetic.main.trip_details_assignment_fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

val Fragment.typeContainer: LinearLayout get() = requireView().findViewById(R.id.typeContainer)
val Fragment.loadingContainer: LinearLayout get() = requireView().findViewById(R.id.loadingContainer)
val Fragment.titleTextView: TextView get() = requireView().findViewById(R.id.titleTextView)
val Fragment.descriptionTextView: TextView get() = requireView().findViewById(R.id.descriptionTextView)
val Fragment.value: TextView get() = requireView().findViewById(R.id.value)
