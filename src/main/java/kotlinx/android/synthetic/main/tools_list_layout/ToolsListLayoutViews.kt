/*
 * Extension properties on Fragment reach a tools list screen: a toolbar, a search view with its
 * match count, a search container, and the list with its loading bar. There is also an
 * assign/unassign container with done, add, assign and unassign buttons, the last two each paired
 * with a progress bar. Every read calls requireView() and findViewById again.
 */
package kotlinx.android.synthetic.main.tools_list_layout

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.tools_list_layout: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.searchView: SearchView get() = requireView().findViewById(R.id.searchView)
val Fragment.searchMatchesTextView: TextView get() = requireView().findViewById(R.id.searchMatchesTextView)
val Fragment.searchTools_container: ViewGroup get() = requireView().findViewById(R.id.searchTools_container)
val Fragment.mytools_list: RecyclerView get() = requireView().findViewById(R.id.mytools_list)
val Fragment.toolsList_loading: ProgressBar get() = requireView().findViewById(R.id.toolsList_loading)
/**
 * Typed View, so it gives no typed access to the buttons. Each of those has its own accessor.
 */
val Fragment.assignAndUnassign_container: View get() = requireView().findViewById(R.id.assignAndUnassign_container)
val Fragment.turnOff_done: Button get() = requireView().findViewById(R.id.turnOff_done)
val Fragment.addTool_button: Button get() = requireView().findViewById(R.id.addTool_button)
/**
 * assign_button and assignLoading, like unassign_button and unassignLoading, are looked up
 * separately, so setting both visibilities of a pair takes two reads.
 */
val Fragment.assign_button: Button get() = requireView().findViewById(R.id.assign_button)
val Fragment.assignLoading: ProgressBar get() = requireView().findViewById(R.id.assignLoading)
val Fragment.unassign_button: Button get() = requireView().findViewById(R.id.unassign_button)
val Fragment.unassignLoading: ProgressBar get() = requireView().findViewById(R.id.unassignLoading)
