/*
 * Extension properties on Fragment resolve a layout with a toolbar, a step indicator and its
 * progress bar, a content frame holding a list and a details block, and an action button paired
 * with its own progress bar. Each read looks the view up again through requireView().
 */
package kotlinx.android.synthetic.main.install_details_fragment

import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.install_details_fragment: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.stepsContainerLayout: LinearLayout get() = requireView().findViewById(R.id.stepsContainerLayout)
val Fragment.stepsProgressBar: ProgressBar get() = requireView().findViewById(R.id.stepsProgressBar)
val Fragment.contentLayout: FrameLayout get() = requireView().findViewById(R.id.contentLayout)
/**
 * A plain RecyclerView, unlike the expenses_list_fragment accessor of the same name.
 */
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.detailsLayout: LinearLayout get() = requireView().findViewById(R.id.detailsLayout)
val Fragment.actionButton: Button get() = requireView().findViewById(R.id.actionButton)
val Fragment.buttonProgressBar: ProgressBar get() = requireView().findViewById(R.id.buttonProgressBar)
