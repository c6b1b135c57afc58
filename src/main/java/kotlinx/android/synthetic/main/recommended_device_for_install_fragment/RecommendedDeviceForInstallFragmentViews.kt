/*
 * Extension properties on Fragment reach the title, message, three buttons and one spinner of a
 * recommendation screen. Each read runs requireView() then findViewById.
 */
package kotlinx.android.synthetic.main.recommended_device_for_install_fragment

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

// View accessors for R.layout.recommended_device_for_install_fragment: each looks its view up by id,
// through the fragment's view.

val Fragment.titleTextView: TextView get() = requireView().findViewById(R.id.titleTextView)
val Fragment.messageTextView: TextView get() = requireView().findViewById(R.id.messageTextView)
val Fragment.installRecommendedDeviceButton: Button get() = requireView().findViewById(R.id.installRecommendedDeviceButton)
val Fragment.spinnerProgressBar: ProgressBar get() = requireView().findViewById(R.id.spinnerProgressBar)
val Fragment.albeRiaButton: Button get() = requireView().findViewById(R.id.albeRiaButton)
/**
 * Same name and id as skipButton in machine_accident_details_fragment. The import picks which
 * declaration is used, and both return Button.
 */
val Fragment.skipButton: Button get() = requireView().findViewById(R.id.skipButton)
