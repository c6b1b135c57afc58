/*
 * Extension properties on Fragment reach the totals and summary rows, the list, its empty and
 * loading states, and a footer submit button with its own progress bar. Each read re-runs
 * requireView() and findViewById and holds no reference between reads.
 */
package kotlinx.android.synthetic.main.expenses_list_fragment

import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.expenses_list_fragment: each looks its view up by id, through the
// fragment's view.

val Fragment.talreLorLayout: ViewGroup get() = requireView().findViewById(R.id.talreLorLayout)
val Fragment.totalsLayout: LinearLayout get() = requireView().findViewById(R.id.totalsLayout)
val Fragment.summaryLayout: LinearLayout get() = requireView().findViewById(R.id.summaryLayout)
val Fragment.countText: TextView get() = requireView().findViewById(R.id.countText)
val Fragment.totalAmountText: TextView get() = requireView().findViewById(R.id.totalAmountText)
/**
 * Declared as InterceptScrollingRecyclerView, unlike the plain RecyclerView accessor of the same
 * name in other layout packages. The import chosen decides which type the caller gets, and the
 * view under this id must be that subclass.
 */
val Fragment.recyclerView: InterceptScrollingRecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.emptyText: TextView get() = requireView().findViewById(R.id.emptyText)
val Fragment.loadingProgress: ProgressBar get() = requireView().findViewById(R.id.loadingProgress)
val Fragment.footerLayout: FrameLayout get() = requireView().findViewById(R.id.footerLayout)
val Fragment.submitButton: Button get() = requireView().findViewById(R.id.submitButton)
val Fragment.submitProgress: ProgressBar get() = requireView().findViewById(R.id.submitProgress)
