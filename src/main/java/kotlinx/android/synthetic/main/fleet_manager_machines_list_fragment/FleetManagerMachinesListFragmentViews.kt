/*
 * Extension properties on Fragment resolve the views of a machine list screen: a toolbar, a search
 * view with its match count, a refresh control, the list with its separator and progress bar, and
 * a state toolbar. Each read calls requireView() and findViewById again, so no view is cached, and
 * reads outside the view's lifetime throw.
 */
package kotlinx.android.synthetic.main.fleet_manager_machines_list_fragment

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.fleet_manager_machines_list_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.toolbar_browse_devices: Toolbar get() = requireView().findViewById(R.id.toolbar_browse_devices)
val Fragment.fleet_manager_machines_list_content: ViewGroup get() = requireView().findViewById(R.id.fleet_manager_machines_list_content)
val Fragment.searchView: SearchView get() = requireView().findViewById(R.id.searchView)
val Fragment.searchMatchesTextView: TextView get() = requireView().findViewById(R.id.searchMatchesTextView)
val Fragment.button_interface_refreshfleet_browse: View get() = requireView().findViewById(R.id.button_interface_refreshfleet_browse)
/**
 * Typed LinearLayout here, whereas the expenses_list_fragment accessor of the same name is a
 * ViewGroup. Both look up R.id.talreLorLayout.
 */
val Fragment.talreLorLayout: LinearLayout get() = requireView().findViewById(R.id.talreLorLayout)
val Fragment.view_machine_item_separator: View get() = requireView().findViewById(R.id.view_machine_item_separator)
val Fragment.recycler_view_machines: RecyclerView get() = requireView().findViewById(R.id.recycler_view_machines)
val Fragment.progress_bar_machines: ProgressBar get() = requireView().findViewById(R.id.progress_bar_machines)
val Fragment.stateToolbarLayout: RelativeLayout get() = requireView().findViewById(R.id.stateToolbarLayout)
