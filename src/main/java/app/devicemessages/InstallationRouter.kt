/*
 * Passes data between the installation screens of an Android app and opens those screens. Each
 * value is written into an Intent extra or a fragment argument Bundle under a private key, as an
 * int, boolean, plain string or Gson JSON string, and a matching getter reads it back on the
 * receiving side. Fragment steps open over the calling fragment through replaceFragment;
 * activities are started plainly or for result under private request codes, and finishing
 * activities hand back a device or a result code. Two pieces of image data skip the bundles and
 * sit in static companion fields: a device item read once by consumeCachedDevice, and a file-item
 * list stashed by putInstallConfirmation and restored by getInstallConfirmation, so each put must
 * come before its get.
 */
package app.devicemessages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.device.Device
import app.device.DeviceConfiguration
import app.device.organizations.DeviceOrganizationsInputDataContainer
import app.fleet2.CarUsageType
import app.fleet2.FuelType
import app.fleet2.Machine
import app.fleet2.VehicleCategory
import app.i18n.openOver
import app.install.InstallConfirmationInputDataContainer
import app.machines3.ParcelableImageItem
import com.tortevio.unified.mvvm.installationmodule.deviceorganizationslist.DeviceOrganizationsListFragment
import com.tortevio.unified.mvvm.installationmodule.editvehicleinfo.EditVehicleInfoActivity
import com.tortevio.unified.mvvm.installationmodule.installationdevicesoverview.InstallationDevicesOverviewActivity
import com.tortevio.unified.mvvm.installationmodule.installconfirmation.InstallConfirmationFragment
import com.tortevio.unified.mvvm.installationmodule.installinputconfigurationslist.InstallInputConfigurationsListFragment
import com.tortevio.unified.mvvm.installationmodule.installinputslist.InstallInputsListFragment
import com.tortevio.unified.mvvm.installationmodule.installperipheral.InstallPeripheralFragment
import com.tortevio.unified.mvvm.installationmodule.installscanperipheral.InstallScanPeripheralFragment
import com.tortevio.unified.mvvm.installationmodule.installstatus.InstallStatusActivity
import com.tortevio.unified.mvvm.installationmodule.installvehicleinfo.InstallVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.melrefen.MelreFenActivity
import com.tortevio.unified.mvvm.installationmodule.movedeviceconfirmation.MoveDeviceConfirmationFragment
import com.tortevio.unified.mvvm.installationmodule.movedevicevehicleinfo.MoveDeviceVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.replacedevice.ReplaceDeviceActivity
import com.tortevio.unified.mvvm.installationmodule.replacedevicevehicleinfo.ReplaceDeviceVehicleInfoFragment
import com.tortevio.unified.mvvm.installationmodule.replacescandevice.ReplaceScanDeviceFragment
import com.tortevio.unified.mvvm.installationmodule.selectfueltype.SelectFuelTypeFragment
import com.tortevio.unified.mvvm.installationmodule.selectmachinetype.SelectMachineTypeFragment
import com.tortevio.unified.mvvm.installationmodule.selectvehicletype.SelectVehicleTypeFragment
import com.google.gson.Gson

/** A step opens over its caller (app.i18n.openOver), so what it hands back reaches the caller's observers. */
fun Fragment.replaceFragment(toFragment: Fragment) = openOver(toFragment)

/**
 * An extension function compiles to a static method taking the receiver as its first parameter, so
 * this function and the one above would both become replaceFragment(Fragment, Fragment) in the
 * same JVM class; the JvmName gives this one a separate JVM name so the two can coexist.
 */
@JvmName("replaceFragmentFrom")
fun replaceFragment(from: Fragment, fragment: Fragment) = from.replaceFragment(fragment)

/**
 * Has no members of its own; all keys, caches and navigation live in the companion, so callers
 * never create an instance.
 */
class InstallationRouter {

    // The cache fields below are static, shared by every screen in the process and never written
    // to any Bundle, so they do not survive the process being recreated.
    companion object Navigator {

        /**
         * Each key's value is identical to its name; the company-id and device keys are used both
         * for Intent extras and for fragment Bundles.
         */
        private const val EXTRA_INSTALLATION_COMPANY_ID_KEY = "EXTRA_INSTALLATION_COMPANY_ID_KEY"
        private const val EXTRA_INSTALLATION_CURRENT_MACHINE_KEY = "EXTRA_INSTALLATION_CURRENT_MACHINE_KEY"
        private const val EXTRA_INSTALLATION_DEVICE_ORGANIZATIONS_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_INSTALLATION_DEVICE_ORGANIZATIONS_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_INSTALLATION_EDIT_VEHICLE_INFO_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_INSTALLATION_EDIT_VEHICLE_INFO_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_INSTALL_CONFIRMATION_INPUT_DATA_CONTAINER_KEY =
            "EXTRA_INSTALL_CONFIRMATION_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_INSTALLATION_NEW_DEVICE_KEY = "EXTRA_INSTALLATION_NEW_DEVICE_KEY"
        private const val EXTRA_INSTALLATION_VEHICLE_TYPE_KEY = "EXTRA_INSTALLATION_VEHICLE_TYPE_KEY"
        private const val EXTRA_INSTALLATION_DEVICE_KEY = "EXTRA_INSTALLATION_DEVICE_KEY"
        private const val EXTRA_INSTALL_DEVICE_INPUT_KEY = "EXTRA_INSTALL_DEVICE_INPUT_KEY"
        private const val EXTRA_INSTALL_DEVICE_INPUTS_LIST_KEY = "EXTRA_INSTALL_DEVICE_INPUTS_LIST_KEY"
        private const val EXTRA_INSTALLATION_FUEL_TYPE_KEY = "EXTRA_INSTALLATION_FUEL_TYPE_KEY"
        private const val EXTRA_INSTALLATION_TAB_ACTIVITY_DEFAULT_VIEW_KEY =
            "EXTRA_INSTALLATION_TAB_ACTIVITY_DEFAULT_VIEW_KEY"
        private const val EXTRA_INSTALLATION_MACHINE_TYPE_KEY = "EXTRA_INSTALLATION_MACHINE_TYPE_KEY"
        private const val EXTRA_INSTALLATION_REGISTRATION_NUMBER_KEY = "EXTRA_INSTALLATION_REGISTRATION_NUMBER_KEY"
        private const val EXTRA_INSTALLATION_DEVICES_BY_GENERATING_TRIPS = "EXTRA_INSTALLATION_DEVICES_BY_GENERATING_TRIPS"

        /**
         * Custom result code returned by finishWithDeleted; it differs from the platform's
         * RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1), so a caller can tell a
         * deletion apart from the other outcomes.
         */
        private const val RESULT_DEVICE_DELETED = 10
        /**
         * Request codes passed to startActivityForResult; each start…ForResult method uses a
         * different one so the result handler can tell which screen answered.
         */
        private const val REQUEST_CODE_MOVE_DEVICE = 878500
        private const val REQUEST_CODE_REPLACE_DEVICE = 918500
        private const val REQUEST_CODE_SET_VEHICLE_INFO_INSTALLATION = 10002
        private const val REQUEST_CODE_PICK_NEW_DEVICE_FOR_REPLACE_DEVICE = 10003

        /**
         * File items held outside the bundle by putInstallConfirmation; getInstallConfirmation
         * reattaches them and resets this to an empty list.
         */
        private var cachedDeviceList: List<ParcelableImageItem>? = null
        /**
         * Set by putCachedDevice or cacheDevice; consumeCachedDevice returns it and sets it back
         * to null.
         */
        private var cachedDevice: ParcelableImageItem? = null

        /** The callers reach this companion as `InstallationRouter.navigator`. */
        val navigator: Navigator get() = this

        /**
         * A null id writes nothing, so getCompanyId later sees no extra and returns null rather
         * than a default.
         */
        private fun putCompanyId(data: Intent, companyId: Int?) {
            companyId?.let {
                data.putExtra(EXTRA_INSTALLATION_COMPANY_ID_KEY, it)
            }
        }

        /**
         * The hasExtra check separates "not sent" (null) from a stored id; the -1 default is
         * returned only if the key holds something that is not an Int.
         */
        fun getCompanyId(data: Intent?): Int? {
            if (data == null) return null
            return if (!data.hasExtra(EXTRA_INSTALLATION_COMPANY_ID_KEY)) null
            else data.getIntExtra(EXTRA_INSTALLATION_COMPANY_ID_KEY, -1)
        }

        /**
         * Bundle counterpart of putCompanyId; a null id leaves the key absent.
         */
        fun putCompanyIdArg(args: Bundle, companyId: Int?) {
            companyId?.let {
                args.putInt(EXTRA_INSTALLATION_COMPANY_ID_KEY, it)
            }
        }

        /**
         * Same rule as getCompanyId: an absent key gives null, and -1 comes back only if the key
         * holds a non-Int value.
         */
        fun getCompanyIdArg(data: Bundle?): Int? {
            if (data == null) return null
            return if (!data.containsKey(EXTRA_INSTALLATION_COMPANY_ID_KEY)) null
            else data.getInt(EXTRA_INSTALLATION_COMPANY_ID_KEY, -1)
        }

        fun putTabDefaultView(data: Intent, view: TabDefaultView?) {
            view?.let {
                data.putExtra(EXTRA_INSTALLATION_TAB_ACTIVITY_DEFAULT_VIEW_KEY, Gson().toJson(view))
            }
        }

        /**
         * If the extra is missing, getStringExtra yields null and Gson returns null for null
         * input, so the result is null instead of a default view.
         */
        fun getTabDefaultView(data: Intent?): TabDefaultView? {
            if (data == null) return null
            return Gson().fromJson(
                data.getStringExtra(EXTRA_INSTALLATION_TAB_ACTIVITY_DEFAULT_VIEW_KEY),
                TabDefaultView::class.java
            )
        }

        /**
         * Stored as a JSON string in the Intent; getDevice reads it back. putDeviceArgs writes the
         * same key into a Bundle instead.
         */
        fun putDevice(data: Intent, device: Device?) {
            device?.let {
                data.putExtra(EXTRA_INSTALLATION_DEVICE_KEY, Gson().toJson(device))
            }
        }

        /**
         * Kept as a plain string; a null number leaves the key absent, and getRegistrationNumber
         * then returns null.
         */
        fun putRegistrationNumber(args: Bundle, registrationNumber: String?) {
            registrationNumber?.let {
                args.putString(EXTRA_INSTALLATION_REGISTRATION_NUMBER_KEY, registrationNumber)
            }
        }

        /**
         * Serialized whole to JSON so a Machine of any shape fits in a single Bundle string.
         */
        private fun putCurrentMachine(data: Bundle, currentMachine: Machine?) {
            currentMachine?.let {
                data.putString(EXTRA_INSTALLATION_CURRENT_MACHINE_KEY, Gson().toJson(currentMachine))
            }
        }

        /**
         * Only the enum's int value is stored; getVehicleType maps it back through
         * VehicleCategory.fromValue.
         */
        private fun putVehicleType(data: Bundle, vehicleType: VehicleCategory?) {
            vehicleType?.let {
                data.putInt(EXTRA_INSTALLATION_VEHICLE_TYPE_KEY, it.value)
            }
        }

        /**
         * Stores the int value; getMachineType checks that the key exists before converting it
         * back.
         */
        fun putMachineType(args: Bundle, machineType: CarUsageType?) {
            machineType?.let {
                args.putInt(EXTRA_INSTALLATION_MACHINE_TYPE_KEY, it.value)
            }
        }

        /**
         * Same scheme as putMachineType, read back by getFuelType.
         */
        fun putFuelType(args: Bundle, fuelType: FuelType?) {
            fuelType?.let {
                args.putInt(EXTRA_INSTALLATION_FUEL_TYPE_KEY, it.value)
            }
        }

        /**
         * A single configuration as JSON; the list form uses a separate key through
         * putDeviceInputs.
         */
        fun putDeviceInput(args: Bundle, configurations: DeviceConfiguration?) {
            configurations?.let {
                args.putString(EXTRA_INSTALL_DEVICE_INPUT_KEY, Gson().toJson(configurations))
            }
        }

        /**
         * Written even when the list is empty, in which case the stored string is "[]".
         */
        fun putDeviceInputs(args: Bundle, deviceInputsList: List<DeviceConfiguration>) {
            args.putString(EXTRA_INSTALL_DEVICE_INPUTS_LIST_KEY, Gson().toJson(deviceInputsList))
        }

        // The file items are kept in memory instead of being serialized into the bundle
        private fun putInstallConfirmation(
            data: Bundle,
            container: InstallConfirmationInputDataContainer?
        ) {
            // Runs before the clear below, so the caller's items reach the static cache; a null
            // container caches null.
            this.cacheDeviceList(container?.fileItemsList)
            // This changes the caller's own object: after the call its fileItemsList is empty, not
            // the list it passed in.
            container?.fileItemsList = emptyList()
            // Gson writes every remaining field, so the Bundle carries the container without its
            // file items.
            data.putString(
                EXTRA_INSTALL_CONFIRMATION_INPUT_DATA_CONTAINER_KEY,
                Gson().toJson(container)
            )
        }

        /**
         * Nothing is written for null, which getDevicesByGeneratingTrips reads as false.
         */
        fun putDevicesByGeneratingTrips(args: Bundle, byGeneratingTrips: Boolean?) {
            byGeneratingTrips?.let {
                args.putBoolean(EXTRA_INSTALLATION_DEVICES_BY_GENERATING_TRIPS, it)
            }
        }

        /**
         * The container is stored as one JSON string and read back by getDeviceOrganizations.
         */
        private fun putDeviceOrganizations(
            data: Bundle,
            device: DeviceOrganizationsInputDataContainer?
        ) {
            device?.let { deviceOrgsContainer ->
                data.putString(
                    EXTRA_INSTALLATION_DEVICE_ORGANIZATIONS_INPUT_DATA_CONTAINER_KEY,
                    Gson().toJson(deviceOrgsContainer)
                )
            }
        }

        /**
         * Uses its own key, separate from EXTRA_INSTALLATION_DEVICE_KEY, so an old and a new
         * device can sit in the same Bundle during a replacement.
         */
        private fun putNewDevice(data: Bundle, newDevice: Device?) {
            newDevice?.let { device ->
                data.putString(EXTRA_INSTALLATION_NEW_DEVICE_KEY, Gson().toJson(device))
            }
        }

        /**
         * Bundle version of putDevice; getDeviceArg reads it back.
         */
        fun putDeviceArgs(args: Bundle, device: Device?) {
            device?.let {
                args.putString(EXTRA_INSTALLATION_DEVICE_KEY, Gson().toJson(device))
            }
        }

        /**
         * The Bundle parameter is never written; passing null clears any device cached earlier.
         */
        private fun putCachedDevice(data: Bundle, cachedDevice: ParcelableImageItem?) {
            this.cacheDevice(cachedDevice)
        }

        /**
         * The container is non-null, so the extra is always present for getEditVehicleInfo.
         */
        private fun putEditVehicleInfo(
            data: Intent,
            editVehicleInfoInputDataContainer: EditVehicleInfoInputDataContainer
        ) {
            data.putExtra(
                EXTRA_INSTALLATION_EDIT_VEHICLE_INFO_INPUT_DATA_CONTAINER_KEY,
                Gson().toJson(editVehicleInfoInputDataContainer)
            )
        }

        /**
         * Overwrites whatever was cached; the last caller wins.
         */
        fun cacheDevice(device: ParcelableImageItem?) {
            this.cachedDevice = device
        }

        /**
         * The Bundle argument is not read. Because the cache is cleared after reading, a second
         * call returns null until something caches a device again.
         */
        fun consumeCachedDevice(data: Bundle?): ParcelableImageItem? {
            val cachedDevice = getCachedDevice()
            this.cacheDevice(null)
            return cachedDevice;
        }

        /**
         * Replaces the cached list outright, null included.
         */
        fun cacheDeviceList(fileItemsList: List<ParcelableImageItem>?) {
            this.cachedDeviceList = fileItemsList
        }
        // GETTERS

        fun getDevice(data: Intent?): Device? {
            // When the extra is missing, getStringExtra returns null and Gson turns that into a
            // null Device.
            if (data == null) return null
            return Gson().fromJson(
                data.getStringExtra(EXTRA_INSTALLATION_DEVICE_KEY),
                Device::class.java
            )
        }

        /**
         * Returns null for a missing key, since putRegistrationNumber skips null values.
         */
        fun getRegistrationNumber(data: Bundle?): String? {
            if (data == null) return null
            return data.getString(EXTRA_INSTALLATION_REGISTRATION_NUMBER_KEY)
        }

        /**
         * Reads the container written by putEditVehicleInfo; null if the extra is absent.
         */
        fun getEditVehicleInfo(data: Intent?): EditVehicleInfoInputDataContainer? {
            if (data == null) return null
            return Gson().fromJson(
                data.getStringExtra(EXTRA_INSTALLATION_EDIT_VEHICLE_INFO_INPUT_DATA_CONTAINER_KEY),
                EditVehicleInfoInputDataContainer::class.java
            )
        }

        /**
         * Null when no machine was put, because Gson returns null for a null string.
         */
        fun getCurrentMachine(data: Bundle?): Machine? {
            if (data == null) return null
            return Gson().fromJson(
                data.getString(EXTRA_INSTALLATION_CURRENT_MACHINE_KEY),
                Machine::class.java
            )
        }

        /**
         * A missing key falls back to VehicleCategory.unknown.value, so this returns whatever
         * fromValue gives for that value instead of null; for example,
         * navigateToSelectVehicleType(f, null) leads here with the unknown value.
         */
        fun getVehicleType(data: Bundle?): VehicleCategory? {
            if (data == null) return null
            val intValue =
                data.getInt(EXTRA_INSTALLATION_VEHICLE_TYPE_KEY, VehicleCategory.unknown.value)
            return VehicleCategory.fromValue(intValue)
        }

        /**
         * Bundle.getInt returns 0 for a missing key, so without this containsKey check an absent
         * type would be passed to fromValue as 0.
         */
        fun getMachineType(data: Bundle?): CarUsageType? {
            if (data == null) return null
            return if (data.containsKey(EXTRA_INSTALLATION_MACHINE_TYPE_KEY)) {
                CarUsageType.fromValue(data.getInt(EXTRA_INSTALLATION_MACHINE_TYPE_KEY))
            } else null
        }

        /**
         * Same containsKey guard as getMachineType, for the same reason.
         */
        fun getFuelType(data: Bundle?): FuelType? {
            if (data == null) return null
            return if (data.containsKey(EXTRA_INSTALLATION_FUEL_TYPE_KEY)) {
                FuelType.fromValue(data.getInt(EXTRA_INSTALLATION_FUEL_TYPE_KEY))
            } else null
        }

        /**
         * Reads the single configuration written by putDeviceInput.
         */
        fun getDeviceInput(data: Bundle?): DeviceConfiguration? {
            if (data == null) return null
            return Gson().fromJson(
                data.getString(EXTRA_INSTALL_DEVICE_INPUT_KEY),
                DeviceConfiguration::class.java
            )
        }

        /**
         * A null Bundle gives an empty list. Deserializing into Array<DeviceConfiguration> keeps
         * the element type at runtime, which a plain List class would lose, so Gson builds real
         * DeviceConfiguration objects before toList copies them.
         */
        fun getDeviceInputs(data: Bundle?): List<DeviceConfiguration> {
            if (data == null) return emptyList()
            return Gson().fromJson<Array<DeviceConfiguration>>(
                data.getString(EXTRA_INSTALL_DEVICE_INPUTS_LIST_KEY),
                Array<DeviceConfiguration>::class.java
            ).toList()
        }

        /**
         * Reads the device stored in a fragment Bundle by putDeviceArgs.
         */
        fun getDeviceArg(data: Bundle?): Device? {
            if (data == null) return null
            return Gson().fromJson(
                data.getString(EXTRA_INSTALLATION_DEVICE_KEY),
                Device::class.java
            )
        }

        /**
         * Reads the replacement device stored under its own key by putNewDevice.
         */
        fun getNewDevice(data: Bundle?): Device? {
            if (data == null) return null
            return Gson().fromJson(
                data.getString(EXTRA_INSTALLATION_NEW_DEVICE_KEY),
                Device::class.java
            )
        }

        /**
         * Reads the container written by putDeviceOrganizations; null if it was never put.
         */
        fun getDeviceOrganizations(data: Bundle?): DeviceOrganizationsInputDataContainer? {
            if (data == null) return null
            return Gson().fromJson(
                data.getString(EXTRA_INSTALLATION_DEVICE_ORGANIZATIONS_INPUT_DATA_CONTAINER_KEY),
                DeviceOrganizationsInputDataContainer::class.java
            )
        }

        /**
         * Bundle.getBoolean defaults to false, so both a missing key and a null Bundle mean false.
         */
        fun getDevicesByGeneratingTrips(data: Bundle?): Boolean {
            if (data == null) return false
            return data.getBoolean(EXTRA_INSTALLATION_DEVICES_BY_GENERATING_TRIPS)
        }

        /**
         * Pairs with putInstallConfirmation. Example: putting a container with 3 items stores it
         * with an empty list and caches the 3; this call restores the 3 and then resets the cache
         * to an empty list, so a second call gets an empty list, not the items.
         */
        fun getInstallConfirmation(data: Bundle?): InstallConfirmationInputDataContainer? {
            if (data == null) return null
            val container = Gson().fromJson(
                data.getString(EXTRA_INSTALL_CONFIRMATION_INPUT_DATA_CONTAINER_KEY),
                InstallConfirmationInputDataContainer::class.java
            )
            // Must run before the reset on the next line, or the items would be lost.
            container.fileItemsList = getCachedDeviceList();
            this.cacheDeviceList(emptyList())
            return container
        }

        fun getCachedDeviceList(): List<ParcelableImageItem>? {
            return this.cachedDeviceList
        }

        fun getCachedDevice(): ParcelableImageItem? {
            return this.cachedDevice
        }

        // NAVIGATION

        fun finishWithDevice(activity: Activity, device: Device) {
            // The device goes back as a JSON extra under RESULT_FIRST_USER; the caller reads it
            // with getDevice.
            val data = Intent()
            this.putDevice(data, device)
            activity.setResult(Activity.RESULT_FIRST_USER, data)
            activity.finish()
        }

        /**
         * Sends an empty Intent rather than null, so the receiver's data is never null on cancel.
         */
        fun finishWithCancel(activity: Activity) {
            activity.setResult(Activity.RESULT_CANCELED, Intent())
            activity.finish()
        }

        /**
         * Only the custom result code signals deletion; the Intent has no extras.
         */
        fun finishWithDeleted(activity: Activity) {
            activity.setResult(RESULT_DEVICE_DELETED, Intent())
            activity.finish()
        }

        /**
         * Started from the fragment without a result; the Context only names the target class for
         * the Intent.
         */
        fun startInstallStatus(context: Context?, fragment: Fragment, device: Device?) {
            val intent = Intent(context, InstallStatusActivity::class.java)
            this.putDevice(intent, device)
            fragment.startActivity(intent)
        }

        /**
         * Company id and device are both optional; each is added only when non-null.
         */
        fun startInstallationDevicesOverview(
            context: Context?,
            fragment: Fragment,
            companyId: Int?,
            device: Device?
        ) {
            val intent = Intent(context, InstallationDevicesOverviewActivity::class.java)
            this.putCompanyId(intent, companyId)
            this.putDevice(intent, device)
            fragment.startActivity(intent)
        }

        /**
         * The device and registration number travel in the fragment's arguments, while the image
         * item goes only to the static cache.
         */
        fun navigateToTelsaToInfo(
            fromFragment: Fragment,
            device: Device?,
            registrationNumber: String?,
            cachedDevice: ParcelableImageItem?
        ) {
            val result = InstallVehicleInfoFragment()

            val arguments = Bundle()

            this.putDeviceArgs(arguments, device)
            this.putRegistrationNumber(arguments, registrationNumber)
            // Goes only to the shared cache. A later call to this or
            // navigateToMelreFenVehicleInfo overwrites it.
            this.putCachedDevice(arguments, cachedDevice)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Passes only the device to InstallScanPeripheralFragment.
         */
        fun navigateToInstallScanPeripheral(fromFragment: Fragment, device: Device?) {
            val result = InstallScanPeripheralFragment()

            val arguments = Bundle()
            this.putDeviceArgs(arguments, device)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Opens InstallPeripheralFragment with the device in its arguments.
         */
        fun navigateToDorvoNix(fromFragment: Fragment, device: Device?) {
            val result = InstallPeripheralFragment()

            val arguments = Bundle()
            this.putDeviceArgs(arguments, device)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * The whole list goes into one JSON string under the list key.
         */
        fun navigateToInstallInputsList(fromFragment: Fragment, deviceInputsList: List<DeviceConfiguration>) {
            val result = InstallInputsListFragment()

            val arguments = Bundle()
            this.putDeviceInputs(arguments, deviceInputsList)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Opens the configurations screen for the single selected input.
         */
        fun navigateToInstallInputConfigurationsList(fromFragment: Fragment, device: DeviceConfiguration?) {
            val result = InstallInputConfigurationsListFragment()

            val arguments = Bundle()
            this.putDeviceInput(arguments, device)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        fun navigateToInstallConfirmation(
            fromFragment: Fragment,
            inputDataContainer: InstallConfirmationInputDataContainer
        ) {
            val result = InstallConfirmationFragment()
            val arguments = Bundle()

            // Cleared before putInstallConfirmation runs, so that call caches null and the
            // confirmation screen reads a null list. navigateToMelreFenConfirmation keeps the
            // items instead.
            inputDataContainer.fileItemsList = null;

            // After this call the caller's container holds an empty list, set inside
            // putInstallConfirmation.
            this.putInstallConfirmation(arguments, inputDataContainer)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Like navigateToTelsaToInfo, but it also passes the current machine and opens
         * MoveDeviceVehicleInfoFragment.
         */
        fun navigateToMelreFenVehicleInfo(
            fromFragment: Fragment,
            device: Device?,
            currentMachine: Machine?,
            cachedDevice: ParcelableImageItem?,
            registrationNumber: String?
        ) {
            val result = MoveDeviceVehicleInfoFragment()
            val arguments = Bundle()

            this.putDeviceArgs(arguments, device)
            this.putCurrentMachine(arguments, currentMachine)
            this.putRegistrationNumber(arguments, registrationNumber)
            this.putCachedDevice(arguments, cachedDevice)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Unlike navigateToInstallConfirmation, the caller's file items stay set, so they go into
         * the cache and the next screen gets them back through getInstallConfirmation.
         */
        fun navigateToMelreFenConfirmation(
            fromFragment: Fragment,
            inputDataContainer: InstallConfirmationInputDataContainer
        ) {
            val result = MoveDeviceConfirmationFragment()
            val arguments = Bundle()

            this.putInstallConfirmation(arguments, inputDataContainer)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * No company id is sent; the answer comes back under
         * REQUEST_CODE_PICK_NEW_DEVICE_FOR_REPLACE_DEVICE, for example from finishWithNewDevice.
         */
        fun startInstallationDevicesOverviewForResult(
            context: Context?,
            fragment: Fragment,
            oldDevice: Device?
        ) {
            val intent = Intent(context, InstallationDevicesOverviewActivity::class.java)
            this.putDevice(intent, oldDevice)
            fragment.startActivityForResult(intent, REQUEST_CODE_PICK_NEW_DEVICE_FOR_REPLACE_DEVICE)
        }

        /**
         * The old device goes under the device key and the new one under the new-device key, so
         * the screen reads them with getDeviceArg and getNewDevice.
         */
        fun navigateToReplaceDeviceVehicleInfo(
            fromFragment: Fragment,
            currentMachine: Machine?,
            oldDevice: Device?,
            newDevice: Device?
        ) {
            val result = ReplaceDeviceVehicleInfoFragment()
            val arguments = Bundle()

            this.putDeviceArgs(arguments, oldDevice)
            this.putNewDevice(arguments, newDevice)
            this.putCurrentMachine(arguments, currentMachine)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Sends no extras; the result comes back under REQUEST_CODE_REPLACE_DEVICE.
         */
        fun startReplaceDeviceForResult(context: Context, fromFragment: Fragment) {
            val intent = Intent(context, ReplaceDeviceActivity::class.java)
            fromFragment.startActivityForResult(intent, REQUEST_CODE_REPLACE_DEVICE)
        }

        /**
         * The arguments Bundle is set but empty, so the scan screen's getters return their null or
         * default values.
         */
        fun navigateToReplaceScanDevice(fromFragment: Fragment) {
            val result = ReplaceScanDeviceFragment()
            val arguments = Bundle()
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * Sends no extras; the result comes back under REQUEST_CODE_MOVE_DEVICE.
         */
        fun startMelreFenForResult(context: Context, fromFragment: Fragment) {
            val intent = Intent(context, MelreFenActivity::class.java)
            fromFragment.startActivityForResult(intent, REQUEST_CODE_MOVE_DEVICE)
        }

        /**
         * Same key and result code as finishWithDevice, so the receiver cannot tell the two apart
         * from the result alone.
         */
        fun finishWithNewDevice(activity: Activity, newDevice: Device) {
            val data = Intent()
            this.putDevice(data, newDevice)
            activity.setResult(Activity.RESULT_FIRST_USER, data)
            activity.finish()
        }

        /**
         * A null type leaves the key absent, which getVehicleType reads as the unknown value.
         */
        fun navigateToSelectVehicleType(fromFragment: Fragment, vehicleType: VehicleCategory?) {
            val result = SelectVehicleTypeFragment()

            val arguments = Bundle()
            this.putVehicleType(arguments, vehicleType)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * A null type leaves the key absent, and getMachineType then returns null.
         */
        fun navigateToSelectMachineType(fromFragment: Fragment, machineType: CarUsageType?) {
            val result = SelectMachineTypeFragment()

            val arguments = Bundle()
            this.putMachineType(arguments, machineType)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * A null type leaves the key absent, and getFuelType then returns null.
         */
        fun navigateToSelectFuelType(fromFragment: Fragment, fuelType: FuelType?) {
            val result = SelectFuelTypeFragment()

            val arguments = Bundle()
            this.putFuelType(arguments, fuelType)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * A null container writes nothing, and getDeviceOrganizations then returns null.
         */
        fun navigateToDeviceOrganizationsList(
            fromFragment: Fragment,
            deviceOrganizationsInputDataContainer: DeviceOrganizationsInputDataContainer?
        ) {
            val result = DeviceOrganizationsListFragment()
            val arguments = Bundle()

            this.putDeviceOrganizations(arguments, deviceOrganizationsInputDataContainer)
            result.arguments = arguments

            fromFragment.replaceFragment(result)
        }

        /**
         * The container always goes in as JSON; the result returns under
         * REQUEST_CODE_SET_VEHICLE_INFO_INSTALLATION.
         */
        fun startEditVehicleInfo(
            context: Context?,
            fragment: Fragment,
            inputDataContainer: EditVehicleInfoInputDataContainer
        ) {
            val intent = Intent(context, EditVehicleInfoActivity::class.java)
            this.putEditVehicleInfo(intent, inputDataContainer)
            fragment.startActivityForResult(intent, REQUEST_CODE_SET_VEHICLE_INFO_INSTALLATION)
        }
    }


}
