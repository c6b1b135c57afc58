/*
 * Extension properties on Fragment reach two action buttons, each with its own progress bar, and
 * their shared container. Every read resolves the view anew through requireView().
 */
package kotlinx.android.synthetic.main.machine_accident_details_fragment

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

// View accessors for R.layout.machine_accident_details_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.addServiceButton: Button get() = requireView().findViewById(R.id.addServiceButton)
val Fragment.skipButton: Button get() = requireView().findViewById(R.id.skipButton)
val Fragment.addServiceProgressBar: ProgressBar get() = requireView().findViewById(R.id.addServiceProgressBar)
val Fragment.skipProgressBar: ProgressBar get() = requireView().findViewById(R.id.skipProgressBar)
/**
 * Typed View, so only View members are available without a cast.
 */
val Fragment.actionButtonsLayout: View get() = requireView().findViewById(R.id.actionButtonsLayout)
