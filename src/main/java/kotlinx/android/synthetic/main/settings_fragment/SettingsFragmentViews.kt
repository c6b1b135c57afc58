/*
 * Extension properties on Fragment reach a settings screen: a loader overlay, a start area, a
 * details list, start and stop impersonation buttons each paired with a progress bar, and two text
 * rows for system and version. Each read calls requireView() and findViewById, so the view must
 * exist and nothing is cached.
 */
package kotlinx.android.synthetic.main.settings_fragment

import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.settings_fragment: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.rl_loader: RelativeLayout get() = requireView().findViewById(R.id.rl_loader)
val Fragment.pb_loader: ProgressBar get() = requireView().findViewById(R.id.pb_loader)
val Fragment.ll_start_screen: LinearLayout get() = requireView().findViewById(R.id.ll_start_screen)
val Fragment.detailsRecyclerView: RecyclerView get() = requireView().findViewById(R.id.detailsRecyclerView)
val Fragment.rl_load_impersonation: RelativeLayout get() = requireView().findViewById(R.id.rl_load_impersonation)
/**
 * Each impersonation button has its own ProgressBar accessor, so a caller can swap a button and
 * its bar for one action without touching the other pair.
 */
val Fragment.startImpersonationButton: Button get() = requireView().findViewById(R.id.startImpersonationButton)
val Fragment.pb_start_impersonation: ProgressBar get() = requireView().findViewById(R.id.pb_start_impersonation)
val Fragment.stopImpersonationButton: Button get() = requireView().findViewById(R.id.stopImpersonationButton)
val Fragment.pb_stop_impersonation: ProgressBar get() = requireView().findViewById(R.id.pb_stop_impersonation)
val Fragment.systemRepresentationTextView: TextView get() = requireView().findViewById(R.id.systemRepresentationTextView)
val Fragment.versionRepresentationTextView: TextView get() = requireView().findViewById(R.id.versionRepresentationTextView)
