/*
 * Hosts the TableViewModelsTestPage test screen and wires it to two ImagePicker instances, a
 * location picker, an image gallery and a local broadcast. onViewCreated registers the broadcast
 * receiver and observers, attaches both pickers and then loads sample data. Activity and
 * permission results are forwarded to both pickers, which are released together with the receiver
 * in onDestroy.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.settings.developersettings.testtvms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.fleet2.NoteType
import i18n.normalize
import app.machines3.TripAssignmentList
import app.photo.ImagePicker
import app.testing.tableviewmodels.TableViewModelsTestPage
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import device.info.IntentExtras
import imagegallery.ImageGalleryLauncher
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.parametersOf
import selectlocation.SelectLocationContract

internal class TestTableViewModelsListFragment : TableDetailsFragment<TableViewModelsTestPage>(TableViewModelsTestPage::class) {
    /**
     * Each picker is resolved lazily from the Koin scope with this fragment as parameter, on first
     * use in onViewCreated.
     */
    private val primaryViewModel: ImagePicker by lazy { getKoinScope().get<ImagePicker> { parametersOf(this) } }
    private val secondaryViewModel: ImagePicker by lazy { getKoinScope().get<ImagePicker> { parametersOf(this) } }

    private fun showMachineImagePicker(assignment: TripAssignmentList?) {
        if (assignment != null) {
            ImageGalleryLauncher.openGallery(requireContext(), fragment = this, fileItemsContainer = assignment, storageType = NoteType.machineImage)
        }
    }

    /**
     * Each MapTypeUpdated broadcast hands the value from IntentExtras.getMapType to
     * setTimeDurationRemaining.
     */
    private val mapTypeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val timeRemaining = IntentExtras.getMapType(intent)
            viewModel.setTimeDurationRemaining(timeRemaining)
        }
    }

    /**
     * Unregistering first keeps a recreated view from registering the same receiver twice;
     * LocalBroadcastManager ignores unregistering a receiver that is not registered.
     */
    private fun registerMapTypeReceiver() {
        unregisterMapTypeReceiver()
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(mapTypeReceiver, IntentFilter("MapTypeUpdated"))
    }

    private fun unregisterMapTypeReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapTypeReceiver)
    }

    private fun observeViewModel() {
        // fileUpdates emissions open the gallery for machine images; a null assignment opens
        // nothing.
        viewModel.fileUpdates.observe(viewLifecycleOwner, Observer {
            showMachineImagePicker(it)
        })
        viewModel.locationUpdates.observe(viewLifecycleOwner, Observer {
            SelectLocationContract.launch(requireContext(), this, it)
        })
    }

    /**
     * Request code 1000 with result code 2000 is parsed as a location; every result, that one
     * included, is then passed to both pickers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the location picker
        if (requestCode == 1000 && resultCode == 2000) {
            val location = SelectLocationContract.parseOutput(data)
            viewModel.setMapLocation(location)
        }
        primaryViewModel.onActivityResult(requestCode, resultCode, data)
        secondaryViewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The receiver stays registered until here, past onDestroyView, since it is tied to the
     * fragment rather than its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        primaryViewModel.release()
        secondaryViewModel.release()
        unregisterMapTypeReceiver()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        primaryViewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
        secondaryViewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getCachedView must return a Toolbar here, or the cast throws.
        setupToolbar(toolbar = getCachedView(ViewIds.toolbar) as Toolbar)
        setActionBarTitle(normalize("developer_test_tvms"))
        enableHomeButton()
        registerMapTypeReceiver()
        observeViewModel()
        // Both pickers are attached before loadSampleData is called.
        viewModel.attachPhotoPicker(primaryViewModel)
        viewModel.attachGalleryPicker(secondaryViewModel)
        viewModel.loadSampleData()
    }
}
