/*
 * Opens DeviceDetailsFragment with its input container written as JSON under one Bundle key, and
 * reads it back from the fragment's arguments the same way.
 */
package app.devicedetails.nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.mycarmodule.devicedetails.DeviceDetailsFragment
import com.google.gson.Gson

class DeviceDetailsNavigator {

    companion object {
        private const val MACHINE_DEVICE_SETTINGS_INPUT_DATA_CONTAINER_KEY = "MACHINE_DEVICE_SETTINGS_INPUT_DATA_CONTAINER_KEY"

        /**
         * Null arguments give null, and so does a missing key, because Gson's fromJson returns
         * null for a null string.
         */
        fun getInputData(arguments: Bundle?): DeviceDetailsInputDataContainer? {
            return arguments?.run {
                val inputDataJson = getString(MACHINE_DEVICE_SETTINGS_INPUT_DATA_CONTAINER_KEY)
                Gson().fromJson(inputDataJson, DeviceDetailsInputDataContainer::class.java)
            }
        }

        private fun putInputData(
            arguments: Bundle,
            inputDataContainer: DeviceDetailsInputDataContainer
        ) {
            // The container goes through Gson, so the id is stored under its SerializedName key
            // and read back the same way by getInputData.
            val inputDataJson = Gson().toJson(inputDataContainer)
            arguments.putString(MACHINE_DEVICE_SETTINGS_INPUT_DATA_CONTAINER_KEY, inputDataJson)
        }

        fun startEvraRia(
            fromFragment: Fragment,
            inputDataContainer: DeviceDetailsInputDataContainer
        ) {
            // apply runs before replaceFragment, so the arguments are already set on the fragment
            // when it is handed over.
            fromFragment.replaceFragment(
                toFragment = DeviceDetailsFragment().apply {
                    val bundle = Bundle().apply { putInputData(this, inputDataContainer) }
                    arguments = bundle
                }
            )
        }
    }
}
