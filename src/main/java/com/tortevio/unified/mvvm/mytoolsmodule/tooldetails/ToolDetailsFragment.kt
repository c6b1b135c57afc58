/*
 * Runs the tool details screen. It reads its input from the hosting activity's intent, hands it to
 * the view model, and then reacts to the view model's LiveData events by finishing the activity
 * with an output container, showing dialogs, opening picker screens or sending a local broadcast.
 * Values chosen on picker screens come back through a ToolLinkViewModel kept in the activity's
 * view model store; each one is written into the view model and the back stack is popped. Activity
 * results and permission results are passed on to the image picker and the permission requester.
 * When a save is requested, the fragment first asks for fine location.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mytoolsmodule.tooldetails

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.devicelowbattery.DeviceLowBatteryLauncher
import app.devicelowbattery.DeviceLowBatteryListener
import app.device.Device
import app.fleet2.NoteType
import app.i18n.popBackStack
import app.i18n.replaceFragment
import app.machines3.TripAssignmentList
import app.model3.MachineWithIds
import app.photo.ImagePicker
import app.tool.Category
import app.tool.Tool
import app.tools.dialogs.ToolDialogs
import app.tools.home.ToolHomeLocationsInputDataContainer
import app.toollink.ToolLinkViewModel
import app.tooldetails.ToolDetailsViewModel
import ui.ToolUsersListInputDataContainer
import app.util.AppSettings
import app.util.KeyboardUtils
import device.info.IntentExtras
import permissions.PermissionRequester
import toollink.ToolLinkDetailsInputDataContainer
import toollink.ToolLinkResultDataContainer
import tools.ToolDetailsOutputDataContainer
import tools.ToolNavigator
import com.tortevio.unified.mvvm.common.devicelowbattery.DeviceLowBatteryFragment
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.other.imagegallery.ImageGalleryFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.parametersOf

class ToolDetailsFragment :
    TableDetailsFragment<ToolDetailsViewModel>(ToolDetailsViewModel::class),
    DeviceLowBatteryListener {

    /**
     * Resolved from the fragment's Koin scope the first time it is used. Every dialog opened by
     * the observers goes through getDialogManager, which returns this instance.
     */
    private val toolService: ToolDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get() }
    fun getDialogManager(): ToolDialogs = toolService

    /**
     * The fragment itself is passed as a definition parameter. The picker is handed to the view
     * model in onViewCreated, receives the activity and permission results passed on below, and is
     * released in onDestroy.
     */
    private val activityResultHandler: ImagePicker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get { parametersOf(this) } }
    /**
     * JvmName gives this public accessor its own JVM name, so it does not clash with the getter
     * generated for the private delegated property of the same name.
     */
    @JvmName("activityResultHandlerOf") fun getActivityResultHandler() = activityResultHandler

    // Shared with the hosting activity, so it is resolved from the activity's view model store
    private val replacementModel: ToolLinkViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // First touched in observeViewModel. LazyThreadSafetyMode.NONE skips locking, so this
        // property must only be read from one thread.
        resolveViewModel(
            ToolLinkViewModel::class,
            requireActivity().viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    @JvmName("replacementModelOf") fun getReplacementModel() = replacementModel

    private val permissionRequester: PermissionRequester by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get() }
    @JvmName("permissionRequesterOf") fun getPermissionRequester() = permissionRequester
    /**
     * Passed as the request code with the fine-location request, so PermissionRequester can match
     * the answer that arrives through onRequestPermissionsResult.
     */
    private val locationPermissionRequestCode = 1000

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        // Observers are attached before the arguments are applied and openToolDetails runs, so
        // events emitted while the screen opens already have listeners.
        observeViewModel()

        // The input comes from the hosting activity's intent, not from fragment arguments. If
        // activity is null, that null is passed to getToolDetailsInput unchanged.
        val toolDetailsInput = ToolNavigator.getToolDetailsInput(activity?.intent)
        viewModel.apply {
            applyArguments(toolDetailsInput)
            setImagePicker(activityResultHandler)
            openToolDetails()
        }
    }

    /**
     * The broadcast stays inside the app process and carries the tool, attached through
     * IntentExtras, under the action "DeviceReplacementOrdered".
     */
    private fun sendDeviceReplacementBroadcast(context: Context, tool: Tool) {
        val intent = Intent("DeviceReplacementOrdered")
        IntentExtras.putTool(intent, tool)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun observeViewModel() {
        // The three finishing events differ only in the flags given to
        // ToolDetailsOutputDataContainer. A plain close sets neither update flag and passes true
        // last, unassign sets isToolUpdated, and assign sets isToolAssignmentStateUpdated.
        viewModel.toolEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            // Output action
            val business = ToolDetailsOutputDataContainer(it, isToolUpdated = false, isToolAssignmentStateUpdated = false, true)
            ToolNavigator.finishWithToolDetailsOutput(requireActivity(), business)
        }

        viewModel.toolUnassignEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            // Output action
            val business = ToolDetailsOutputDataContainer(it, isToolUpdated = true, isToolAssignmentStateUpdated = false, false)
            ToolNavigator.finishWithToolDetailsOutput(requireActivity(), business)
        }

        viewModel.toolAssignEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            // Output action
            val business = ToolDetailsOutputDataContainer(it, isToolUpdated = false, isToolAssignmentStateUpdated = true, false)
            ToolNavigator.finishWithToolDetailsOutput(requireActivity(), business)
        }

        viewModel.telvoRoEvent.observe(this) {
            // Device replacement started
            KeyboardUtils.hideKeyboard(requireContext(), null)
            sendDeviceReplacementBroadcast(requireContext(), it)
        }

        // A failed assignment leaves the screen through the normal back handling and produces no
        // output container.
        viewModel.assignFailEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            requireActivity().onBackPressed()
        }

        // On confirmation the activity finishes with a null output, unlike the other finishing
        // paths. The second callback is null, so dismissing the dialog does nothing more.
        viewModel.assignSuccessEvent.observe(this) {
            KeyboardUtils.hideKeyboard(requireContext(), null)
            getDialogManager().showExitWithoutChangesConfirmation(
                requireContext(),
                {
                    KeyboardUtils.hideKeyboard(requireContext(), null)
                    ToolNavigator.finishWithToolDetailsOutput(requireActivity(), null)
                },
                null
            )
        }

        viewModel.messageEvent.observe(this) {
            // Null messages are skipped, so no empty warning is shown. The dialog's two callbacks
            // lead to reassignTool or reassignCurrentTool.
            it ?: return@observe
            KeyboardUtils.hideKeyboard(requireContext(), null)
            getDialogManager().showWarningMessage(requireContext(), it, { viewModel.reassignTool() }, { viewModel.reassignCurrentTool() })
        }

        viewModel.refreshEvent3.observe(this) {
            // Only confirmation has an action, confirmLinkTool; the cancel callback is null.
            getDialogManager().showDeleteToolConfirmation(
                requireContext(),
                {
                    viewModel.confirmLinkTool()
                },
                null
            )
        }

        // This and the next two observers each show a missing-value error whose single callback
        // calls back into the view model once the user acknowledges it.
        viewModel.unknownErrorEvent.observe(this) {
            getDialogManager().showCategoryMissingError(requireContext()) {
                viewModel.cancelRepresenterOp()
            }
        }

        viewModel.toolErrorEvent.observe(this) {
            getDialogManager().showHomeLocationMissingError(requireContext()) {
                viewModel.resumeRepresenter()
            }
        }

        viewModel.saveEvent.observe(this) {
            getDialogManager().showOutOfOrderReasonMissingError(requireContext()) {
                viewModel.refreshOperationalStatus()
            }
        }

        viewModel.telvoRoEvent2.observe(this) {
            openImageGallery(it)
        }

        viewModel.linkEvent.observe(this) {
            showStatusUpdate(it)
        }

        viewModel.representerEvent.observe(this) {
            it ?: return@observe
            showMessage(it)
        }

        viewModel.statusEvent.observe(this) {
            onToolsLoaded(it)
        }

        viewModel.drameVoEvent.observe(this) {
            showError(it)
        }

        viewModel.buttonVisible.observe(this) {
            hideProgress()
        }

        // A save request does nothing here except ask for fine location; watchLocation runs only
        // after the permission is granted.
        viewModel.saveRequestEvent.observe(this) {
            refreshTools()
        }

        viewModel.urlEvent.observe(this) {
            openUrl(it)
        }

        // Results from picker screens arrive through the shared model and are observed with the
        // view's lifecycle, so delivery stops when the view is destroyed. Each handler stores the
        // value in the view model and pops the back stack to return here.
        getReplacementModel().toolEvents().observe(viewLifecycleOwner) {
            onMachineChanged(it)
        }

        getReplacementModel().categoryEvents().observe(viewLifecycleOwner) {
            onToolChanged(it)
        }

        getReplacementModel().drameVoResultEvents().observe(viewLifecycleOwner) {
            onDrameVoChanged(it)
        }

        viewModel.imageEvent.observe(this) {
            openDeviceDetails(it)
        }
    }

    private fun openDeviceDetails(it: Device) {
        DeviceLowBatteryLauncher.show(requireActivity(), it, this)
    }

    /**
     * Closing the low-battery screen makes the view model reload through reloadTelvoRo.
     */
    override fun onDismissRequested(fragment: DeviceLowBatteryFragment) {
        viewModel.reloadTelvoRo()
    }

    override fun onReplaceRequested(fragment: DeviceLowBatteryFragment) {

    }

    private fun onDrameVoChanged(it: ToolLinkResultDataContainer) {
        viewModel.setDrameVoResult(it)
        popBackStack()
    }

    private fun onToolChanged(it: Category) {
        viewModel.setToolBrand(it)
        popBackStack()
    }

    private fun onMachineChanged(it: MachineWithIds) {
        viewModel.setToolUser(it)
        popBackStack()
    }

    private fun openUrl(it: String) {
        AppSettings.openUrl(requireContext(), it)
    }

    private fun refreshTools() {
        requestLocationPermission()
    }

    /**
     * Only hides the soft keyboard when buttonVisible changes.
     */
    private fun hideProgress() {
        KeyboardUtils.hideKeyboard(requireContext(), null)
    }

    /**
     * A null input is ignored, so no details screen opens.
     */
    private fun showError(it: ToolLinkDetailsInputDataContainer?) {
        it ?: return

        KeyboardUtils.hideKeyboard(requireContext(), null)
        ToolNavigator.openDrameVoDetails(this, it.drameVoDetailsActionType, it.drameVo)
    }

    /**
     * Unlike showError and showMessage, a null container is passed on to openToolResponsibleUsers.
     */
    private fun onToolsLoaded(it: ToolUsersListInputDataContainer?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        ToolNavigator.openToolResponsibleUsers(this, it)
    }

    private fun showMessage(it: ToolHomeLocationsInputDataContainer?) {
        it ?: return

        KeyboardUtils.hideKeyboard(requireContext(), null)
        ToolNavigator.openToolHomeLocations(requireContext(), this, it)
    }

    /**
     * A null category is also passed on to openToolCategories.
     */
    private fun showStatusUpdate(it: Category?) {
        KeyboardUtils.hideKeyboard(requireContext(), null)
        ToolNavigator.openToolCategories(this, it)
    }

    private fun openImageGallery(it: TripAssignmentList?) {
        it ?: return

        // The gallery replaces this fragment and is opened with NoteType.machineImage.
        val fragment = ImageGalleryFragment.newInstance(it, NoteType.machineImage)
        replaceFragment(fragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result with code 1003 is read as a home location. For example, 1003
        // with RESULT_CANCELED goes to the image picker, as does any other code. If
        // getToolHomeLocation returns null, the view model is left unchanged.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            ToolNavigator.getToolHomeLocation(data)?.let { viewModel.setToolModel(it) }

        } else {
            activityResultHandler.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activityResultHandler.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home/up is consumed and sent to onMachineCheck instead of reaching super's default
            // handling.
            android.R.id.home -> {
                viewModel.onMachineCheck()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Every permission result is passed to both handlers, image picker first.
        activityResultHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getPermissionRequester().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun requestLocationPermission() {
        // Rationale and permanent denial both only hide the progress bar; nothing here asks again.
        getPermissionRequester().requestPermissions(
            fragment = this,
            permissionsList = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_CODE = locationPermissionRequestCode,
            onGranted = { viewModel.watchLocation() },
            onRationale = { viewModel.hideProgressBar() },
            onPermanentDenied = { viewModel.hideProgressBar() }
        )
    }
}
