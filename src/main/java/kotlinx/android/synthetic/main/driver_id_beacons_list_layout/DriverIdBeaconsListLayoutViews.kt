/*
 * Extension properties on Fragment reach the list, its progress bar and its empty-state text for a
 * beacon list layout. Each read calls requireView(), so use them only between onCreateView and
 * onDestroyView.
 */
package kotlinx.android.synthetic.main.driver_id_beacons_list_layout

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R

// View accessors for R.layout.driver_id_beacons_list_layout: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
/**
 * Looked up anew on each read, so keep a local when configuring the list in several steps.
 */
val Fragment.driver_id_beacon_list: RecyclerView get() = requireView().findViewById(R.id.driver_id_beacon_list)
val Fragment.driver_id_beacon_list_progress: ProgressBar get() = requireView().findViewById(R.id.driver_id_beacon_list_progress)
val Fragment.empty_driver_id_beacon_list_text: TextView get() = requireView().findViewById(R.id.empty_driver_id_beacon_list_text)
