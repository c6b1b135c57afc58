/*
 * Presents a selectable list backed by RentalOfficeSearchViewModel and opens the rental machine
 * overview for any non-null office the view model reports as selected.
 */
package com.tortevio.unified.mvvm.rentalmodule.rentalofficeslist

import android.os.Bundle
import android.view.View
import app.fleet.report.OfficeInfo
import app.rentaloffices.RentalOfficeSearchViewModel
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import rentalmachines.RentalMachineNavigator

class RentalOfficesListFragment: SelectOptionsListFragment<RentalOfficeSearchViewModel>(RentalOfficeSearchViewModel::class) {
    private fun openOffice(officeInfo: OfficeInfo?) {
        if (officeInfo != null) {
            RentalMachineNavigator.openOverview(activity, this, officeInfo)
        }
    }

    /**
     * When selectedOffice itself is null, no observer is attached and selections never navigate.
     */
    private fun observeOffices() = viewModel.selectedOffice?.observe(this, {
        openOffice(it)
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeOffices()
        viewModel.start()
    }

}
