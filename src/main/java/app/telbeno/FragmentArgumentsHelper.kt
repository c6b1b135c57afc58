/*
 * Reads and writes a fragment's arguments Bundle under fixed private keys, with one getter and
 * setter pair per value. A setter is called on the fragment, and the matching getter later
 * receives fragment.arguments. Both sides use the same constant, so each pair stays in step only
 * while those keys are unchanged. Getters return null only when the Bundle is missing, not when a
 * key is missing.
 */
package app.telbeno

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsHelper {

    companion object FragmentArgumentsHelperCompanion {

        /**
         * Each key string equals its constant's name. Changing a string breaks values already
         * saved under the old one, for example in restored fragment state.
         */
        private const val EXTRA_TITLE_KEY =
            "EXTRA_TITLE_KEY"
        private const val EXTRA_MACHINE_ID_KEY =
            "EXTRA_MACHINE_ID_KEY"
        private const val EXTRA_SHOULD_DISPLAY_DRIVER_ID_LIGHT_KEY =
            "EXTRA_SHOULD_DISPLAY_DRIVER_ID_LIGHT_KEY"
        private const val EXTRA_IS_CREATE_LOCATION_ALLOWED_KEY =
            "EXTRA_IS_CREATE_LOCATION_ALLOWED_KEY"
        private const val EXTRA_IS_EDIT_MACHINE_TRIP_TYPE_ALLOWED_KEY =
            "EXTRA_IS_EDIT_MACHINE_TRIP_TYPE_ALLOWED_KEY"
        private const val EXTRA_IS_EDIT_VEHICLE_INFO_ALLOWED_KEY =
            "EXTRA_IS_EDIT_VEHICLE_INFO_ALLOWED_KEY"
        private const val EXTRA_SHOULD_SHOW_MOVE_DEVICE_KEY =
            "EXTRA_SHOULD_SHOW_MOVE_DEVICE_KEY"
        private const val EXTRA_SHOW_LOCATION_KEY =
            "EXTRA_SHOW_LOCATION_KEY"

        // --------------------------------------------------
        // Getters
        // --------------------------------------------------
        fun getIsCreateLocationAllowed(arguments: Bundle?): Boolean? {
            // A null Bundle means the fragment got no arguments at all. Returning null here lets
            // callers tell that case apart from false.
            if (arguments == null) {
                return null
            }
            // Bundle.getBoolean returns false for an absent key, so a flag that was never set
            // reads the same as an explicit false.
            return arguments.getBoolean(EXTRA_IS_CREATE_LOCATION_ALLOWED_KEY)
        }

        fun getIsEditMachineTripTypeAllowed(arguments: Bundle?): Boolean? {
            if (arguments == null) {
                return null
            }
            return arguments.getBoolean(EXTRA_IS_EDIT_MACHINE_TRIP_TYPE_ALLOWED_KEY)
        }

        fun getIsEditVehicleInfoAllowed(arguments: Bundle?): Boolean? {
            if (arguments == null) {
                return null
            }
            return arguments.getBoolean(EXTRA_IS_EDIT_VEHICLE_INFO_ALLOWED_KEY)
        }

        fun getMachineId(arguments: Bundle?): Int? {
            if (arguments == null) {
                return null
            }
            // getInt returns 0 for an absent key, so a machine id of 0 cannot be told apart from
            // no id.
            return arguments.getInt(EXTRA_MACHINE_ID_KEY)
        }

        fun getShouldDisplayDriverIdLight(arguments: Bundle?): Boolean? {
            if (arguments == null) {
                return null
            }
            return arguments.getBoolean(EXTRA_SHOULD_DISPLAY_DRIVER_ID_LIGHT_KEY)
        }

        fun getShouldShowMelreFen(arguments: Bundle?): Boolean? {
            if (arguments == null) {
                return null
            }
            // Reads the move-device key, the same key that setShouldShowMelreFen writes.
            return arguments.getBoolean(EXTRA_SHOULD_SHOW_MOVE_DEVICE_KEY)
        }

        fun getShowLocation(arguments: Bundle?): Boolean? {
            if (arguments == null) {
                return null
            }
            return arguments.getBoolean(EXTRA_SHOW_LOCATION_KEY)
        }

        fun getTitle(arguments: Bundle?): String? {
            if (arguments == null) {
                return null
            }
            // getString returns null for an absent key, so null here covers both a missing Bundle
            // and a missing title.
            return arguments.getString(EXTRA_TITLE_KEY)
        }

        // --------------------------------------------------
        // Setters
        // --------------------------------------------------
        fun setIsCreateLocationAllowed(fragment: Fragment, value: Boolean?) {
            // The existing Bundle is reused so that values from the other setters are kept; a new
            // one is made only the first time.
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            // A null value writes nothing, leaving any earlier value under this key in place
            // rather than removing it.
            if (value != null) {
                arguments.putBoolean(EXTRA_IS_CREATE_LOCATION_ALLOWED_KEY, value)
            }
            // The Bundle is reassigned even when it was reused. Fragment.setArguments throws
            // IllegalStateException once the fragment is added and its state is saved, so set
            // values before that.
            fragment.arguments = arguments
        }

        fun setIsEditMachineTripTypeAllowed(fragment: Fragment, value: Boolean?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putBoolean(EXTRA_IS_EDIT_MACHINE_TRIP_TYPE_ALLOWED_KEY, value)
            }
            fragment.arguments = arguments
        }

        fun setIsEditVehicleInfoAllowed(fragment: Fragment, value: Boolean?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putBoolean(EXTRA_IS_EDIT_VEHICLE_INFO_ALLOWED_KEY, value)
            }
            fragment.arguments = arguments
        }

        /**
         * Same pattern as the boolean setters, but storing an Int. For example, setMachineId(f,
         * 42) then getMachineId(f.arguments) gives 42, while setMachineId(f, null) on a fresh
         * fragment leaves an empty Bundle and getMachineId gives 0.
         */
        fun setMachineId(fragment: Fragment, value: Int?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putInt(EXTRA_MACHINE_ID_KEY, value)
            }
            fragment.arguments = arguments
        }

        fun setShouldDisplayDriverIdLight(fragment: Fragment, value: Boolean?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putBoolean(EXTRA_SHOULD_DISPLAY_DRIVER_ID_LIGHT_KEY, value)
            }
            fragment.arguments = arguments
        }

        fun setShouldShowMelreFen(fragment: Fragment, value: Boolean?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putBoolean(EXTRA_SHOULD_SHOW_MOVE_DEVICE_KEY, value)
            }
            fragment.arguments = arguments
        }

        fun setShowLocation(fragment: Fragment, value: Boolean?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putBoolean(EXTRA_SHOW_LOCATION_KEY, value)
            }
            fragment.arguments = arguments
        }

        /**
         * The title is stored as a String. setTitle(f, null) keeps any earlier title, so getTitle
         * still returns it.
         */
        fun setTitle(fragment: Fragment, value: String?) {
            var arguments: Bundle? = fragment.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            if (value != null) {
                arguments.putString(EXTRA_TITLE_KEY, value)
            }
            fragment.arguments = arguments
        }
    }
}
