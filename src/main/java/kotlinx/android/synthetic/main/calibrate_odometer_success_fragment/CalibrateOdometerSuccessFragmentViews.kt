/*
 * Extension properties on any Fragment resolve the views of an odometer-calibration result screen.
 * Every read runs requireView() then findViewById, so nothing is cached, and a read before
 * onCreateView or after onDestroyView throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.calibrate_odometer_success_fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

// View accessors for R.layout.calibrate_odometer_success_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.titleTextView: TextView get() = requireView().findViewById(R.id.titleTextView)
val Fragment.messageTextView: TextView get() = requireView().findViewById(R.id.messageTextView)
/**
 * Typed only as View, so calls specific to its layout class need a cast by the caller.
 */
val Fragment.odometerContainerLayout: View get() = requireView().findViewById(R.id.odometerContainerLayout)
val Fragment.odometerTextView: TextView get() = requireView().findViewById(R.id.odometerTextView)
val Fragment.unitTextView: TextView get() = requireView().findViewById(R.id.unitTextView)
val Fragment.statusTextView: TextView get() = requireView().findViewById(R.id.statusTextView)
val Fragment.okButton: Button get() = requireView().findViewById(R.id.okButton)
