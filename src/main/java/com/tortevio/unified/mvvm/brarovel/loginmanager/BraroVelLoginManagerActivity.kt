/*
 * Shows partner login bottom sheets driven by a shared view model: onCreate reads partner company
 * types from the launching intent and passes them to the view model. Each selected type replaces
 * the current sheet with one built by the factory, and each published list of selected types goes
 * back through PartnerLoginManager.
 */
package com.tortevio.unified.mvvm.brarovel.loginmanager

import android.os.Bundle
import app.base.BottomSheetActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import partnerlogin.PartnerCompanyTypeViewModel
import partnerlogin.PartnerLoginManager
import partnerlogin.PartnerLoginFragmentFactory

class BraroVelLoginManagerActivity : BottomSheetActivity() {

    /**
     * Holds the sheet last shown so the next selection can dismiss it first.
     */
    private var loginSheet : BottomSheetDialogFragment? = null
    val viewModel : PartnerCompanyTypeViewModel by viewModel()

    private fun observeViewModel() {

        viewModel.selectedTypeLiveData.observe(this, { t ->
            loginSheet?.dismiss()
            // When the factory returns null, the old sheet is still dismissed but stays
            // referenced, and no new sheet appears.
            PartnerLoginFragmentFactory.createFragment(t)?.let {
                loginSheet = it
                it.show(supportFragmentManager, "ModalBottomSheet")
            }
        })

        viewModel.selectedTypesLiveData.observe(this, { lt ->
            PartnerLoginManager.returnLoggedInPartnerCompanyTypes(this, lt)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        val companylist = PartnerLoginManager.getPartnerCompanyTypes(intent)
        viewModel.setPendingTypes(companylist)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        viewModel.clearSelectedTypes()
    }
}
