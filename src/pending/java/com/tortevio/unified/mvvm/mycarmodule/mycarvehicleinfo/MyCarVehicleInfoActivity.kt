/*
 * Shows a vehicle picker first and, once the picker reports a choice through the
 * VehiclePickerListener callback, replaces it with the vehicle info fragment. That fragment
 * receives the Vehicle read from the launching intent together with the picked id and source.
 */
package com.tortevio.unified.mvvm.mycarmodule.mycarvehicleinfo

import android.os.Bundle
import base.BaseFragmentContainerActivity
import bv.o_2
import com.tortevio.vallevel.R
import entities.InputTicket
import entities.Vehicle
import id.IntentExtras
import localization.Translations
import model.VehicleSelectionSource
import vehiclepicker.VehiclePickerFragment
import vehiclepicker.VehiclePickerListener

class MyCarVehicleInfoActivity : BaseFragmentContainerActivity(),
    VehiclePickerListener {

    /**
     * Read from the intent in onCreate before start(), so it is set by the time any picker
     * callback arrives; stays null if the intent carries no vehicle.
     */
    private var vehicleArgs: Vehicle? = null

    private fun openVehicleInfo(vehicleId: String?, source: VehicleSelectionSource?) {
        showFragment(MyCarVehicleInfoFragment.newInstance(vehicleArgs, vehicleId, source))
    }

    private fun launchSelectVehiclePhoto() {
        showFragment(VehiclePickerFragment.newInstance(
            this,
            Translations.get("install_select_vehicle_photo"),
            o_2.d(),
            null
        ))
    }

    private fun start() {
        launchSelectVehiclePhoto()
    }

    override fun onVehicleAction(
        fragment: VehiclePickerFragment,
        source: VehicleSelectionSource?,
        vehicleId: String?,
        inputTicket: InputTicket?
    ) {
        openVehicleInfo(vehicleId, source)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_container_activity)

        // Must come before start(), because openVehicleInfo passes this value straight to the info
        // fragment.
        vehicleArgs = IntentExtras.getVehicle(intent)

        start()
    }
}
