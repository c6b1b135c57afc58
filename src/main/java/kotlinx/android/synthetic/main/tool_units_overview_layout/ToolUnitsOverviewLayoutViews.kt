/*
 * Extension properties on Fragment reach a toolbar, a search area with its match count, a refresh
 * button, tabs with their pager, and a progress bar. Each read goes through requireView() and
 * findViewById again.
 */
package kotlinx.android.synthetic.main.tool_units_overview_layout

import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tortevio.vallevel.R

// View accessors for R.layout.tool_units_overview_layout: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
/**
 * Typed only as ViewGroup here. The rental_machines_overview_layout accessor of the same name
 * returns MotionLayout, so MotionLayout calls need that import or a cast.
 */
val Fragment.searchMotionLayout: ViewGroup get() = requireView().findViewById(R.id.searchMotionLayout)
val Fragment.searchView: SearchView get() = requireView().findViewById(R.id.searchView)
val Fragment.searchMatchesTextView: TextView get() = requireView().findViewById(R.id.searchMatchesTextView)
val Fragment.refreshButton: Button get() = requireView().findViewById(R.id.refreshButton)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
val Fragment.tabViewPager: ViewPager get() = requireView().findViewById(R.id.tabViewPager)
val Fragment.progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
