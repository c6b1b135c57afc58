// View accessors for R.layout.trip_details_passages_fragment: each looks its view up by id, through the fragment view.
package kotlinx.android.synthetic.main.trip_details_passages_fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

val Fragment.clickContainer: LinearLayout get() = requireView().findViewById(R.id.clickContainer)
val Fragment.contentContainer: LinearLayout get() = requireView().findViewById(R.id.contentContainer)
val Fragment.txtPassagesCount: TextView get() = requireView().findViewById(R.id.txtPassagesCount)
val Fragment.txtPassagesTitle: TextView get() = requireView().findViewById(R.id.txtPassagesTitle)
