package kotlinx.android.synthetic.main.api_stub_items_fragment

import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.api_stub_items_fragment: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.apilist: RecyclerView get() = requireView().findViewById(R.id.apilist)
val Fragment.apply_button: Button get() = requireView().findViewById(R.id.apply_button)
