/*
 * Routes between the vehicle-control screens. It starts activities, some for a result under fixed
 * request codes, swaps fragments in place through replaceFragment, and finishes activities with
 * fixed result codes. Input objects travel as Gson JSON strings under private keys. They are
 * written into an Intent when an activity is started, or into a fresh arguments Bundle when a
 * fragment is opened. Each put helper has a getter that reads the same key from the same carrier,
 * so a screen must use the Intent getter when started as an activity and the Bundle getter when
 * opened as a fragment. Machine ids are stored as numbers rather than JSON.
 */
package app.inspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolbooking.VehicleControlBookingActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspection.VehicleControlInspectionActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionbook.VehicleControlInspectionBookActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionbook.VehicleControlInspectionBookFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectiondetails.VehicleControlInspectionDetailsFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionreport.VehicleControlInspectionReportActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionreport.VehicleControlInspectionReportFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionreportdetails.VehicleControlInspectionReportDetailsFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolinspectionsetup.VehicleControlInspectionSetupActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist.VehicleControlMachinesListBookInspectionFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist.VehicleControlMachinesListBookServiceFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist.VehicleControlMachinesListSetupInspectionFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolmachineslist.VehicleControlMachinesListSetupServiceFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservice.VehicleControlServiceActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.eldalor.EldaLorActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.eldalor.VehicleControlServiceBookFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicedetails.VehicleControlServiceDetailsFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicereport.VehicleControlServiceReportActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicereport.VehicleControlServiceReportFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicereportdetails.VehicleControlServiceReportDetailsFragment
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontrolservicesetup.VehicleControlServiceSetupActivity
import com.tortevio.unified.mvvm.vehiclecontrolmodule.vehiclecontroluserslist.VehicleControlUsersListFragment
import com.google.gson.Gson

import app.booking2.BookingBase
import app.fleet2.MachineMaintenanceStatus
import app.fleet2.VehicleBookingType
import app.i18n.replaceFragment

/**
 * Holds no instance state. Every member lives in the companion named Navigator, so callers reach
 * them as VehicleControlNavigation.x(...) with no instance.
 */
internal class VehicleControlNavigation {
    companion object Navigator {
        /**
         * Each key's value equals its own name. This literal is also repeated inside getMachineId
         * and getMachineIdBundle, so renaming the constant alone would leave those reads on the
         * old key.
         */
        private const val EXTRA_VEHICLE_CONTROL_MACHINE_ID_KEY = "EXTRA_VEHICLE_CONTROL_MACHINE_ID_KEY"
        private const val EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_TYPE_KEY = "EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_TYPE_KEY"
        /**
         * Written and read only through Bundles, by putVehicleBooking and getVehicleBooking.
         */
        private const val EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_KEY = "EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_KEY"
        private const val EXTRA_VEHICLE_CONTROL_INSPECTION_BOOK_INPUT_DATA_CONTAINER_KEY = "EXTRA_VEHICLE_CONTROL_INSPECTION_BOOK_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_VEHICLE_CONTROL_INSPECTION_REPORT_INPUT_DATA_CONTAINER_KEY = "EXTRA_VEHICLE_CONTROL_INSPECTION_REPORT_INPUT_DATA_CONTAINER_KEY"
        /**
         * Written and read only through Intents, by putMachineMaintenanceStatus and
         * getMachineMaintenanceStatus.
         */
        private const val EXTRA_VEHICLE_CONTROL_MACHINE_MAINTENANCE_STATUS_KEY = "EXTRA_VEHICLE_CONTROL_MACHINE_MAINTENANCE_STATUS_KEY"
        private const val EXTRA_VEHICLE_CONTROL_SERVICE_BOOK_INPUT_DATA_CONTAINER_KEY = "EXTRA_VEHICLE_CONTROL_SERVICE_BOOK_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_VEHICLE_CONTROL_SERVICE_REPORT_INPUT_DATA_CONTAINER_KEY = "EXTRA_VEHICLE_CONTROL_SERVICE_REPORT_INPUT_DATA_CONTAINER_KEY"
        /**
         * Written and read only through Bundles, by putUsersListInput and getUsersListInput.
         */
        private const val EXTRA_VEHICLE_CONTROL_USERS_LIST_INPUT_DATA_CONTAINER_KEY = "EXTRA_VEHICLE_CONTROL_USERS_LIST_INPUT_DATA_CONTAINER_KEY"

        /**
         * A null type writes nothing, so getVehicleBookingType later finds no string and returns
         * null instead of a decoded object.
         */
        private fun putVehicleBookingType(data: Intent, vehicleBookingType: VehicleBookingType?) {
            if (vehicleBookingType != null) {
                data.putExtra(EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_TYPE_KEY, Gson().toJson(vehicleBookingType))
            }
        }

        /**
         * Intent counterpart of putInspectionReportInputBundle. Both write the same key to
         * different carriers, so the reader must pick the getter that matches how the screen was
         * opened.
         */
        private fun putInspectionReportInput(data: Intent, inputDataContainer: InspectionReportInput?) {
            if (inputDataContainer != null) {
                data.putExtra(EXTRA_VEHICLE_CONTROL_INSPECTION_REPORT_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * Read back by getInspectionBookInput. The Bundle form, written by
         * putInspectionBookInputBundle, is read by getInspectionBookInputBundle instead.
         */
        private fun putInspectionBookInput(data: Intent, inputDataContainer: InspectionBookInput?) {
            if (inputDataContainer != null) {
                data.putExtra(EXTRA_VEHICLE_CONTROL_INSPECTION_BOOK_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        // Stored as a Serializable Integer, null included
        private fun putMachineId(data: Intent, machineId: Int?) {
            // getMachineId reads this back with getIntExtra, which yields -1 when no value is
            // present.
            data.putExtra(EXTRA_VEHICLE_CONTROL_MACHINE_ID_KEY, machineId)
        }

        /**
         * Unlike putMachineId, a null id writes nothing, and a present id is stored as a primitive
         * int. Both branches evaluate to Unit, matching the declared return type.
         */
        private fun putMachineIdBundle(extras: Bundle, machineId: Int?) {
            return if (machineId != null) extras.putInt(EXTRA_VEHICLE_CONTROL_MACHINE_ID_KEY, machineId) else Unit
        }

        /**
         * Stores JSON with putString, so getInspectionReportInputBundle can read it back with
         * getString under the same key.
         */
        private fun putInspectionReportInputBundle(extras: Bundle, inputDataContainer: InspectionReportInput?) {
            if (inputDataContainer != null) {
                extras.putString(EXTRA_VEHICLE_CONTROL_INSPECTION_REPORT_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * The fragment opened by openInspectionBook decodes this through
         * getInspectionBookInputBundle.
         */
        private fun putInspectionBookInputBundle(extras: Bundle, inputDataContainer: InspectionBookInput?) {
            if (inputDataContainer != null) {
                extras.putString(EXTRA_VEHICLE_CONTROL_INSPECTION_BOOK_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * Read back from the started activity's Intent by getServiceBookInput.
         */
        private fun putServiceBookInput(data: Intent, inputDataContainer: ServiceBookInput?) {
            if (inputDataContainer != null) {
                data.putExtra(EXTRA_VEHICLE_CONTROL_SERVICE_BOOK_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * Read back from fragment arguments by getServiceBookInputBundle.
         */
        private fun putServiceBookInputBundle(extras: Bundle, inputDataContainer: ServiceBookInput?) {
            if (inputDataContainer != null) {
                extras.putString(EXTRA_VEHICLE_CONTROL_SERVICE_BOOK_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * Read back from the started activity's Intent by getServiceReportInput.
         */
        private fun putServiceReportInput(data: Intent, inputDataContainer: ServiceReportInput?) {
            if (inputDataContainer != null) {
                data.putExtra(EXTRA_VEHICLE_CONTROL_SERVICE_REPORT_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * Read back from fragment arguments by getServiceReportInputBundle.
         */
        private fun putServiceReportInputBundle(extras: Bundle, inputDataContainer: ServiceReportInput?) {
            if (inputDataContainer != null) {
                extras.putString(EXTRA_VEHICLE_CONTROL_SERVICE_REPORT_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * Gson writes the booking as JSON. getVehicleBooking later decodes that string with
         * BookingBase as the target class.
         */
        private fun putVehicleBooking(extras: Bundle, vehicleBooking: BookingBase?) {
            if (vehicleBooking != null) {
                extras.putString(EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_KEY, Gson().toJson(vehicleBooking))
            }
        }

        /**
         * Gson writes the users-list input under the field names given by its SerializedName
         * annotations, Machine and SelectedUser.
         */
        private fun putUsersListInput(extras: Bundle, inputDataContainer: VehicleControlUsersListInputDataContainer?) {
            if (inputDataContainer != null) {
                extras.putString(EXTRA_VEHICLE_CONTROL_USERS_LIST_INPUT_DATA_CONTAINER_KEY, Gson().toJson(inputDataContainer))
            }
        }

        /**
         * The only public put helper. startServiceActivity and startInspectionActivity both use
         * it, and getMachineMaintenanceStatus reads the value back from the Intent.
         */
        fun putMachineMaintenanceStatus(data: Intent, machineMaintenanceStatus: MachineMaintenanceStatus?) {
            if (machineMaintenanceStatus != null) {
                data.putExtra(EXTRA_VEHICLE_CONTROL_MACHINE_MAINTENANCE_STATUS_KEY, Gson().toJson(machineMaintenanceStatus))
            }
        }

        /**
         * Plain start with no request code, so nothing comes back to the fragment. A null booking
         * type leaves the extra off.
         */
        fun startBookingActivity(context: Context?, fragment: Fragment, vehicleBookingType: VehicleBookingType?) {
            val vehicleControlBookingIntent = Intent(context, VehicleControlBookingActivity::class.java)
            VehicleControlNavigation.putVehicleBookingType(vehicleControlBookingIntent, vehicleBookingType)
            fragment.startActivity(vehicleControlBookingIntent)
        }

        /**
         * The four machine-list openers attach no arguments. The fragment class alone decides
         * setup versus booking and service versus inspection.
         */
        fun openSetupServiceMachinesList(fromFragment: Fragment) {
            return fromFragment.replaceFragment(VehicleControlMachinesListSetupServiceFragment())
        }

        fun openSetupInspectionMachinesList(fromFragment: Fragment) {
            return fromFragment.replaceFragment(VehicleControlMachinesListSetupInspectionFragment())
        }

        fun openBookServiceMachinesList(fromFragment: Fragment) {
            return fromFragment.replaceFragment(VehicleControlMachinesListBookServiceFragment())
        }

        fun openBookInspectionMachinesList(fromFragment: Fragment) {
            return fromFragment.replaceFragment(VehicleControlMachinesListBookInspectionFragment())
        }

        /**
         * An arguments Bundle is always attached, even for null input. The fragment therefore gets
         * a non-null Bundle, and getInspectionBookInputBundle returns null only because the key is
         * missing.
         */
        fun openInspectionBook(fromFragment: Fragment, inputDataContainer: InspectionBookInput?) {
            return fromFragment.replaceFragment(VehicleControlInspectionBookFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putInspectionBookInputBundle(it, inputDataContainer) }
            })
        }

        /**
         * Launched with request code 9000. The fragment's onActivityResult must compare against
         * this number. finishInspectionBook, finishInspectionReportDetails and
         * finishInspectionReport return 9001, 9002 and 9003.
         */
        fun startInspectionBookActivity(fromFragment: Fragment, inputDataContainer: InspectionBookInput) {
            return fromFragment.startActivityForResult(Intent(fromFragment.requireContext(), VehicleControlInspectionBookActivity::class.java).apply {
                VehicleControlNavigation.putInspectionBookInput(this, inputDataContainer)
            }, 9000)
        }

        /**
         * Same argument handling as openInspectionBook: a Bundle is always attached, and the key
         * is present only when the input is non-null.
         */
        fun openInspectionReport(fromFragment: Fragment, inputDataContainer: InspectionReportInput?) {
            return fromFragment.replaceFragment(VehicleControlInspectionReportFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putInspectionReportInputBundle(it, inputDataContainer) }
            })
        }

        /**
         * Launched with request code 10000. Among the finish helpers here, only
         * finishInspectionDetails returns a code in that range (10001).
         */
        fun startInspectionReportActivity(fromFragment: Fragment, inputDataContainer: InspectionReportInput) {
            return fromFragment.startActivityForResult(Intent(fromFragment.requireContext(), VehicleControlInspectionReportActivity::class.java).apply {
                VehicleControlNavigation.putInspectionReportInput(this, inputDataContainer)
            }, 10000)
        }

        /**
         * Returns a custom result code with an empty Intent and then finishes. The caller tells
         * outcomes apart by this number, not by RESULT_OK, and no data rides along.
         */
        fun finishInspectionDetails(activity: Activity) {
            activity.setResult(10001, Intent())
            activity.finish()
        }

        /**
         * Result 9002 with an empty Intent. It sits in the range of the 9000 request code used by
         * startInspectionBookActivity.
         */
        fun finishInspectionReportDetails(activity: Activity) {
            activity.setResult(9002, Intent())
            activity.finish()
        }

        /**
         * Result 9001: the first code above the 9000 request code of startInspectionBookActivity.
         */
        fun finishInspectionBook(activity: Activity) {
            activity.setResult(9001, Intent())
            activity.finish()
        }

        /**
         * The input is non-null here, but the Bundle helper still checks for null, so the key is
         * always present for this caller.
         */
        fun openServiceBookFragment(fromFragment: Fragment, inputDataContainer: ServiceBookInput) {
            return fromFragment.replaceFragment(VehicleControlServiceBookFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putServiceBookInputBundle(it, inputDataContainer) }
            })
        }

        /**
         * Starts EldaLorActivity with the service book input under request code 7000.
         * finishServiceBook (7001) and finishServiceDetails (7002) return codes in that range.
         */
        fun startServiceBookActivity(fromFragment: Fragment, inputDataContainer: ServiceBookInput) {
            return fromFragment.startActivityForResult(Intent(fromFragment.requireContext(), EldaLorActivity::class.java).apply {
                VehicleControlNavigation.putServiceBookInput(this, inputDataContainer)
            }, 7000)
        }

        /**
         * The id is stored with putInt, and the details fragment reads it with getMachineIdBundle.
         * That getter would return 0 if the key were absent.
         */
        fun openServiceDetails(fromFragment: Fragment, machineId: Int) {
            return fromFragment.replaceFragment(VehicleControlServiceDetailsFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putMachineIdBundle(it, machineId) }
            })
        }

        /**
         * The report fragment decodes its input with getServiceReportInputBundle from these
         * arguments.
         */
        fun openServiceReport(fromFragment: Fragment, inputDataContainer: ServiceReportInput) {
            return fromFragment.replaceFragment(VehicleControlServiceReportFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putServiceReportInputBundle(it, inputDataContainer) }
            })
        }

        /**
         * Request code 12000. finishServiceReport answers with 12001.
         */
        fun startServiceReportActivity(fromFragment: Fragment, inputDataContainer: ServiceReportInput) {
            return fromFragment.startActivityForResult(Intent(fromFragment.requireContext(), VehicleControlServiceReportActivity::class.java).apply {
                VehicleControlNavigation.putServiceReportInput(this, inputDataContainer)
            }, 12000)
        }

        /**
         * Result 7001 with an empty Intent, one above the 7000 request code of
         * startServiceBookActivity.
         */
        fun finishServiceBook(activity: Activity) {
            activity.setResult(7001, Intent())
            activity.finish()
        }

        /**
         * Result 7002 with an empty Intent, also in the 7000 range.
         */
        fun finishServiceDetails(activity: Activity) {
            activity.setResult(7002, Intent())
            activity.finish()
        }

        /**
         * Result 12001, matching the 12000 launch in startServiceReportActivity.
         */
        fun finishServiceReport(activity: Activity) {
            activity.setResult(12001, Intent())
            activity.finish()
        }

        /**
         * Takes a nullable activity. Both calls are skipped when it is null. Otherwise the result
         * is 8001, matching the 8000 launch in startServiceSetupActivity.
         */
        fun finishServiceSetup(activity: Activity?) {
            activity?.setResult(8001, Intent())
            activity?.finish()
        }

        /**
         * The booking travels as JSON, and the details fragment decodes it with getVehicleBooking.
         */
        fun openServiceReportDetails(fromFragment: Fragment, vehicleBooking: BookingBase) {
            return fromFragment.replaceFragment(VehicleControlServiceReportDetailsFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putVehicleBooking(it, vehicleBooking) }
            })
        }

        /**
         * Same id handling as openServiceDetails: putInt here, getMachineIdBundle on the reading
         * side.
         */
        fun openInspectionDetails(fromFragment: Fragment, machineId: Int) {
            return fromFragment.replaceFragment(VehicleControlInspectionDetailsFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putMachineIdBundle(it, machineId) }
            })
        }

        /**
         * Same booking transport as openServiceReportDetails, but the target is the inspection
         * report details fragment.
         */
        fun openInspectionReportDetails(fromFragment: Fragment, vehicleBooking: BookingBase) {
            return fromFragment.replaceFragment(VehicleControlInspectionReportDetailsFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putVehicleBooking(it, vehicleBooking) }
            })
        }

        /**
         * The machine id goes into the Intent as a boxed value through putMachineId. The setup
         * screen reads it with getMachineId. Launched under request code 8000.
         */
        fun startServiceSetupActivity(context: Context?, fragment: Fragment, machineId: Int) {
            val intent = Intent(context, VehicleControlServiceSetupActivity::class.java).apply {
                VehicleControlNavigation.putMachineId(this, machineId)
            }
            fragment.startActivityForResult(intent, 8000)
        }

        /**
         * Plain start with no request code. The maintenance status is attached only when it is
         * non-null.
         */
        fun startServiceActivity(context: Context?, fragment: Fragment, machineMaintenanceStatus: MachineMaintenanceStatus?) {
            val intent = Intent(context, VehicleControlServiceActivity::class.java).apply {
                VehicleControlNavigation.putMachineMaintenanceStatus(this, machineMaintenanceStatus)
            }
            fragment.startActivity(intent)
        }

        /**
         * Result 9003, also inside the 9000 range of startInspectionBookActivity.
         */
        fun finishInspectionReport(activity: Activity) {
            activity.setResult(9003, Intent())
            activity.finish()
        }

        /**
         * Null-tolerant like finishServiceSetup. The result is 11001, matching the 11000 launch in
         * startInspectionSetupActivity.
         */
        fun finishInspectionSetup(activity: Activity?) {
            activity?.setResult(11001, Intent())
            activity?.finish()
        }

        /**
         * Request code 11000. The machine id travels exactly as in startServiceSetupActivity.
         */
        fun startInspectionSetupActivity(context: Context?, fragment: Fragment, machineId: Int) {
            fragment.startActivityForResult(Intent(context, VehicleControlInspectionSetupActivity::class.java).apply {
                VehicleControlNavigation.putMachineId(this, machineId)
            }, 11000)
        }

        /**
         * Mirrors startServiceActivity, but opens the inspection screen.
         */
        fun startInspectionActivity(context: Context?, fragment: Fragment, machineMaintenanceStatus: MachineMaintenanceStatus?) {
            val intent = Intent(context, VehicleControlInspectionActivity::class.java).apply {
                VehicleControlNavigation.putMachineMaintenanceStatus(this, machineMaintenanceStatus)
            }
            fragment.startActivity(intent)
        }

        /**
         * The users list fragment decodes this Bundle with getUsersListInput.
         */
        fun openUsersList(fromFragment: Fragment, inputDataContainer: VehicleControlUsersListInputDataContainer) {
            return fromFragment.replaceFragment(VehicleControlUsersListFragment().apply {
                arguments = Bundle().also { VehicleControlNavigation.putUsersListInput(it, inputDataContainer) }
            })
        }

        /**
         * Returns null for a null Intent, and also when the extra is missing, because
         * getStringExtra then gives null and Gson maps a null string to null. Malformed JSON makes
         * Gson throw instead.
         */
        fun getInspectionBookInput(intent: Intent?): InspectionBookInput? {
            return if (intent != null) Gson().fromJson(intent.getStringExtra(EXTRA_VEHICLE_CONTROL_INSPECTION_BOOK_INPUT_DATA_CONTAINER_KEY), InspectionBookInput::class.java) else null
        }

        /**
         * Bundle counterpart: returns null for null extras or a missing key, and decodes
         * otherwise.
         */
        fun getInspectionBookInputBundle(extras: Bundle?): InspectionBookInput? {
            return if (extras != null) Gson().fromJson(extras.getString(EXTRA_VEHICLE_CONTROL_INSPECTION_BOOK_INPUT_DATA_CONTAINER_KEY), InspectionBookInput::class.java) else null
        }

        /**
         * Returns null only for a null Intent. A present Intent without the id yields -1, so
         * callers must treat -1 as "no machine".
         */
        fun getMachineId(intent: Intent?): Int? {
            return intent?.getIntExtra("EXTRA_VEHICLE_CONTROL_MACHINE_ID_KEY", -1)
        }

        /**
         * A missing key yields 0 here, which is Bundle.getInt's default, not -1 as in
         * getMachineId. A caller must test the sentinel that matches the carrier it reads.
         */
        fun getMachineIdBundle(extras: Bundle?): Int? {
            return extras?.getInt("EXTRA_VEHICLE_CONTROL_MACHINE_ID_KEY")
        }

        /**
         * A null booking type was never written (see putVehicleBookingType), so its absence
         * decodes to null.
         */
        fun getVehicleBookingType(intent: Intent?): VehicleBookingType? {
            return if (intent != null) Gson().fromJson(intent.getStringExtra(EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_TYPE_KEY), VehicleBookingType::class.java) else null
        }

        /**
         * Intent reader for input stored by putInspectionReportInput. Fragment arguments need
         * getInspectionReportInputBundle instead.
         */
        fun getInspectionReportInput(intent: Intent?): InspectionReportInput? {
            return if (intent != null) Gson().fromJson(intent.getStringExtra(EXTRA_VEHICLE_CONTROL_INSPECTION_REPORT_INPUT_DATA_CONTAINER_KEY), InspectionReportInput::class.java) else null
        }

        fun getInspectionReportInputBundle(extras: Bundle?): InspectionReportInput? {
            return if (extras != null) Gson().fromJson(extras.getString(EXTRA_VEHICLE_CONTROL_INSPECTION_REPORT_INPUT_DATA_CONTAINER_KEY), InspectionReportInput::class.java) else null
        }

        /**
         * Used by the activity started through startServiceBookActivity. Returns null when the
         * extra is absent.
         */
        fun getServiceBookInput(intent: Intent?): ServiceBookInput? {
            return if (intent != null) Gson().fromJson(intent.getStringExtra(EXTRA_VEHICLE_CONTROL_SERVICE_BOOK_INPUT_DATA_CONTAINER_KEY), ServiceBookInput::class.java) else null
        }

        fun getServiceBookInputBundle(extras: Bundle?): ServiceBookInput? {
            return if (extras != null) Gson().fromJson(extras.getString(EXTRA_VEHICLE_CONTROL_SERVICE_BOOK_INPUT_DATA_CONTAINER_KEY), ServiceBookInput::class.java) else null
        }

        /**
         * Reads the input attached by startServiceReportActivity.
         */
        fun getServiceReportInput(intent: Intent?): ServiceReportInput? {
            return if (intent != null) Gson().fromJson(intent.getStringExtra(EXTRA_VEHICLE_CONTROL_SERVICE_REPORT_INPUT_DATA_CONTAINER_KEY), ServiceReportInput::class.java) else null
        }

        fun getServiceReportInputBundle(extras: Bundle?): ServiceReportInput? {
            return if (extras != null) Gson().fromJson(extras.getString(EXTRA_VEHICLE_CONTROL_SERVICE_REPORT_INPUT_DATA_CONTAINER_KEY), ServiceReportInput::class.java) else null
        }

        /**
         * Decodes the JSON with BookingBase as the target class, whatever object was written by
         * putVehicleBooking.
         */
        fun getVehicleBooking(extras: Bundle?): BookingBase? {
            return if (extras != null) Gson().fromJson(extras.getString(EXTRA_VEHICLE_CONTROL_VEHICLE_BOOKING_KEY), BookingBase::class.java) else null
        }

        /**
         * Gson fills machine and selectedUser from the Machine and SelectedUser JSON fields.
         */
        fun getUsersListInput(extras: Bundle?): VehicleControlUsersListInputDataContainer? {
            return if (extras != null) Gson().fromJson(extras.getString(EXTRA_VEHICLE_CONTROL_USERS_LIST_INPUT_DATA_CONTAINER_KEY), VehicleControlUsersListInputDataContainer::class.java) else null
        }

        /**
         * Reads the status written by putMachineMaintenanceStatus. Returns null when none was
         * attached.
         */
        fun getMachineMaintenanceStatus(intent: Intent?): MachineMaintenanceStatus? {
            return if (intent != null) Gson().fromJson(intent.getStringExtra(EXTRA_VEHICLE_CONTROL_MACHINE_MAINTENANCE_STATUS_KEY), MachineMaintenanceStatus::class.java) else null
        }
    }
}
