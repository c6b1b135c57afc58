/*
 * Hosts the work order screens under a bottom navigation bar and swaps between a ticket overview
 * and a map in one container. It watches the filter view model's selected ticket field and status
 * and keeps the latest value of each in a field. Both values are passed into whichever fragment is
 * created on a tab change, so every tab switch builds a new fragment from the current selection.
 */
package com.tortevio.unified.mvvm.workordermodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.workordermodule.workordermap.WorkOrderMapFragment
import com.tortevio.unified.mvvm.workordermodule.workorderoverview.WorkOrderOverviewFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.fleet2.MenuItem2
import app.fleet2.WorkOrderStatus
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ticket.ProjectSummary
import workorder.WorkOrderFilterViewModel

class WorkOrderTabActivity : BottomNavActivity() {

    /**
     * Both fields stay null until the view model's live data delivers a value.
     */
    private var selectedProject: WorkOrderStatus? = null
    private var selectedWorkOrder: ProjectSummary? = null

    val viewModel by viewModel<WorkOrderFilterViewModel>()

    private fun observeViewModel() {
        viewModel.selectedTicketField.observe(this) {
            updateWorkOrder(it)
        }

        viewModel.selectedStatus.observe(this) {
            updateProject(it)
        }
    }

    private fun updateWorkOrder(workOrder: ProjectSummary?) {
        selectedWorkOrder = workOrder
    }

    private fun updateProject(project: WorkOrderStatus?) {
        selectedProject = project
    }

    override val navigationType: MenuItem2 = MenuItem2.workOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_work_order)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).setOnNavigationItemSelectedListener {
            handleNavigationItem(it)
        }
        // Setting the selected id runs the listener above, so the tickets tab is shown at start;
        // both fields are still null here because observing begins only afterwards.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId =
            R.id.bottomNavigationWorkOrderTickets
        observeViewModel()
    }

    private fun handleNavigationItem(item: MenuItem): Boolean {
        val instance = when (item.itemId) {
            R.id.bottomNavigationWorkOrderTickets -> {
                WorkOrderOverviewFragment.newInstance(selectedWorkOrder, selectedProject)
            }
            R.id.bottomNavigationWorkOrderMap -> {
                WorkOrderMapFragment.create(selectedWorkOrder, selectedProject)
            }
            else -> null
        }

        if (instance != null) supportFragmentManager.beginTransaction().run {
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(R.id.containerLayout, instance)
            commit()
        }
        // Returns true for every id, so the tapped item is marked selected even when no fragment
        // matched.
        return true
    }

}
