// View accessors for R.layout.rental_machines_overview_layout: each looks its view up by id, through the fragment view.
package kotlinx.android.synthetic.main.rental_machines_overview_layout

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tortevio.vallevel.R

val Fragment.machinesToolbar: Toolbar get() = requireView().findViewById(R.id.machinesToolbar)
/**
 * Declared as MotionLayout here but as ViewGroup in tool_units_overview_layout for the same id
 * name. The view under R.id.searchMotionLayout in this layout must be a MotionLayout for the read
 * to succeed.
 */
val Fragment.searchMotionLayout: MotionLayout get() = requireView().findViewById(R.id.searchMotionLayout)
val Fragment.searchView: SearchView get() = requireView().findViewById(R.id.searchView)
val Fragment.searchMatchesTextView: TextView get() = requireView().findViewById(R.id.searchMatchesTextView)
val Fragment.hideLoadingButton: Button get() = requireView().findViewById(R.id.hideLoadingButton)
val Fragment.machinesTabLayout: TabLayout get() = requireView().findViewById(R.id.machinesTabLayout)
/**
 * A ViewPager from androidx.viewpager, the type TabLayout.setupWithViewPager takes. Each read
 * returns the live pager from the fragment's view.
 */
val Fragment.machinesViewPager: ViewPager get() = requireView().findViewById(R.id.machinesViewPager)
