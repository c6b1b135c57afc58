/*
 * Hosts the expenses tab of the bottom-navigation screen and swaps its content fragment as items
 * are picked. On creation it inflates the expenses menu into the inherited navigation view,
 * registers the selection handler, and then selects the overview item so the overview fragment
 * loads at once. Each selection builds a fresh fragment and replaces whatever is in the container,
 * with a fade. Items with no matching fragment leave the container as it is.
 */
package com.tortevio.unified.mvvm.expensesmodule

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.expensesmodule.expensesoverview.ExpensesOverviewFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class ExpensesTabActivity : BottomNavActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The menu must be inflated first, because the item selected further down comes from this
        // menu.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).inflateMenu(R.menu.bottom_navigation_expenses)
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
            .setOnNavigationItemSelectedListener { item ->
                handleBottomNavigation(this@ExpensesTabActivity, item)
            }


        // This runs after the listener is set, so the listener fires for this selection and the
        // overview fragment is shown on entry.
        findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
            .selectedItemId = R.id.bottomNavigationExpensesOverview
    }

    override val navigationType: MenuItem2 = MenuItem2.expenses

    private fun handleBottomNavigation(
        activity: ExpensesTabActivity,
        item: MenuItem
    ): Boolean {

        val fragment: Fragment? = when (item.itemId) {

            R.id.bottomNavigationExpensesOverview -> ExpensesOverviewFragment()

            else -> null
        }

        // A null fragment skips the transaction, so the current content stays visible.
        fragment?.let {
            activity.supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                replace(
                    R.id.containerLayout,
                    it
                )
                // commit only schedules the replacement; the fragment manager applies it later on
                // the main thread.
                commit()
            }
        }

        // Returns true even for unmatched items, so the view still marks the tapped item as
        // selected.
        return true
    }
}
