package kotlinx.android.synthetic.main.vehicle_control_bookings_list_fragment

import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.vehicle_control_bookings_list_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
