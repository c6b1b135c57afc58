/*
 * Carries the refueling scan confirmation input from a caller to the confirmation bottom sheet
 * inside a Bundle. show creates the fragment with the listener, fills its arguments through
 * putInput and displays it, and fromBundle later reads them back. The container travels as Gson
 * JSON, while the image travels separately as a Parcelable under its own key, so putInput and
 * fromBundle must keep both keys in step.
 */
package app.refueling3

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.refueling2.RefuelingScanConfirmationInputDataContainer
import com.tortevio.unified.mvvm.mycarmodule.refuelingscanconfirmation.RefuelingScanConfirmationFragment
import com.google.gson.Gson

class RefuelingScanConfirmationArgs {
    companion object {
        fun fromBundle(args: Bundle?): RefuelingScanConfirmationInputDataContainer? {
            if (args == null)
                return null

            val gson: Gson = Gson()
            val json: String? = args.getString("EXTRA_REFUELING_SCAN_CONFIRMATION_INPUT_CONTAINER_KEY")
            // Gson returns null for a null JSON string, so a missing key gives a null result;
            // otherwise the image from the JSON is replaced by the Parcelable one through copy.
            return gson.fromJson(json, RefuelingScanConfirmationInputDataContainer::class.java)
                ?.copy(image = args.getParcelable("EXTRA_REFUELING_SCAN_CONFIRMATION_IMAGE_KEY"))
        }

        fun show(activity: FragmentActivity,
                 data: RefuelingScanConfirmationInputDataContainer?,
                 listener: RefuelingScanConfirmationListener?) {
            val fragment = RefuelingScanConfirmationFragment(listener)
            val args = Bundle()
            putInput(args, data)
            fragment.arguments = args
            fragment.show(
                activity.supportFragmentManager,
                "RefuelingScanConfirmationViewBottomSheet"
            )
        }

        fun putInput(args: Bundle, data: RefuelingScanConfirmationInputDataContainer?) {
            val gson: Gson = Gson()
            // A null container is written as the JSON text "null", which fromBundle reads back as
            // null.
            args.putString("EXTRA_REFUELING_SCAN_CONFIRMATION_INPUT_CONTAINER_KEY", gson.toJson(data))
            args.putParcelable("EXTRA_REFUELING_SCAN_CONFIRMATION_IMAGE_KEY", data?.image)
        }
    }
}
