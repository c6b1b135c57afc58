/*
 * Extension properties on Fragment expose the device and vehicle-type cards, a checkbox with its
 * label, and the create-account button of one layout. No reference is held: each read asks
 * requireView() afresh, so reads work only while the fragment's view exists. A read on any other
 * fragment searches that fragment's view instead.
 */
package kotlinx.android.synthetic.main.create_account_device_status_fragment

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

// View accessors for R.layout.create_account_device_status_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.deviceIcon: ImageView get() = requireView().findViewById(R.id.deviceIcon)
val Fragment.deviceLabel: TextView get() = requireView().findViewById(R.id.deviceLabel)
/**
 * deviceCard and vehicleTypeCard are typed View, so they expose only View members such as
 * visibility and click listeners.
 */
val Fragment.deviceCard: View get() = requireView().findViewById(R.id.deviceCard)
val Fragment.deviceTypeLabel: TextView get() = requireView().findViewById(R.id.deviceTypeLabel)
val Fragment.deviceSerialTypeLabel: TextView get() = requireView().findViewById(R.id.deviceSerialTypeLabel)
val Fragment.belongsToLabel: TextView get() = requireView().findViewById(R.id.belongsToLabel)
val Fragment.deviceBelongsLabel: TextView get() = requireView().findViewById(R.id.deviceBelongsLabel)
val Fragment.vehicleTypeCard: View get() = requireView().findViewById(R.id.vehicleTypeCard)
val Fragment.vehicleTypeCategoryLabel: TextView get() = requireView().findViewById(R.id.vehicleTypeCategoryLabel)
val Fragment.deviceCategoryLabel: TextView get() = requireView().findViewById(R.id.deviceCategoryLabel)
val Fragment.descriptionTextView: TextView get() = requireView().findViewById(R.id.descriptionTextView)
/**
 * Each read returns the live CheckBox, so isChecked gives the state at the moment of reading.
 */
val Fragment.watchNuisanceCheckbox: CheckBox get() = requireView().findViewById(R.id.watchNuisanceCheckbox)
val Fragment.watchNuisanceLabel: TextView get() = requireView().findViewById(R.id.watchNuisanceLabel)
val Fragment.createAccountButton: Button get() = requireView().findViewById(R.id.createAccountButton)
