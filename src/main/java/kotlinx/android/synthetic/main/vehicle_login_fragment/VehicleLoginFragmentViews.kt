/*
 * Extension properties on Fragment reach a vehicle login screen. It shows current vehicle info and
 * a placeholder, a list area, a scan block with text and a button, and a manual entry block with a
 * search block and a registration number field and button. It also has a logout block, a help area
 * and a loading bar. Every read runs requireView() and findViewById, so nothing is cached and the
 * fragment's view must exist.
 */
package kotlinx.android.synthetic.main.vehicle_login_fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

// View accessors for R.layout.vehicle_login_fragment: each looks its view up by id, through the
// fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.currentVehicleInfoTextView: TextView get() = requireView().findViewById(R.id.currentVehicleInfoTextView)
val Fragment.placeholderTv: TextView get() = requireView().findViewById(R.id.placeholderTv)
val Fragment.listContainer: LinearLayout get() = requireView().findViewById(R.id.listContainer)
val Fragment.scanContainer: LinearLayout get() = requireView().findViewById(R.id.scanContainer)
val Fragment.scanInfoTextView: TextView get() = requireView().findViewById(R.id.scanInfoTextView)
val Fragment.scanButton: Button get() = requireView().findViewById(R.id.scanButton)
val Fragment.manualEntryContainer: LinearLayout get() = requireView().findViewById(R.id.manualEntryContainer)
val Fragment.searchContainer: LinearLayout get() = requireView().findViewById(R.id.searchContainer)
val Fragment.searchInfoTextView: TextView get() = requireView().findViewById(R.id.searchInfoTextView)
val Fragment.searchRegNumberContainerLayout: LinearLayout get() = requireView().findViewById(R.id.searchRegNumberContainerLayout)
/**
 * Typed View, so only View members are available without a cast.
 */
val Fragment.searchRegNumberHeaderView: View get() = requireView().findViewById(R.id.searchRegNumberHeaderView)
/**
 * Returns the live EditText, so its text is what has been typed at the moment of reading.
 */
val Fragment.searchEditText: EditText get() = requireView().findViewById(R.id.searchEditText)
val Fragment.searchButton: Button get() = requireView().findViewById(R.id.searchButton)
val Fragment.logoutContainer: LinearLayout get() = requireView().findViewById(R.id.logoutContainer)
val Fragment.logoutInfoTextView: TextView get() = requireView().findViewById(R.id.logoutInfoTextView)
val Fragment.logoutButton: Button get() = requireView().findViewById(R.id.logoutButton)
val Fragment.helpLayout: LinearLayout get() = requireView().findViewById(R.id.helpLayout)
/**
 * This is the layout's only ProgressBar accessor: the scan, search and logout blocks have none of
 * their own.
 */
val Fragment.loading: ProgressBar get() = requireView().findViewById(R.id.loading)
