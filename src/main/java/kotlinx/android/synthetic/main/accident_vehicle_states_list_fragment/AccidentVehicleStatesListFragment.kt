package kotlinx.android.synthetic.main.accident_vehicle_states_list_fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.accident_vehicle_states_list_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.title: TextView get() = requireView().findViewById(R.id.title)
val Fragment.card_view: View get() = requireView().findViewById(R.id.card_view)
val Fragment.accidentGalreToListRecyclerView: RecyclerView get() = requireView().findViewById(R.id.accidentGalreToListRecyclerView)
