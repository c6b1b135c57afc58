package com.tortevio.unified.mvvm.myfleetmodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import app.fleet2.MenuItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachineslist.MyFleetMachinesListFragment
import com.tortevio.unified.mvvm.myfleetmodule.myfleettodoslist.MyFleetTodosListFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class ValraLioTabActivity : BottomNavActivity() {

    override val navigationType = MenuItem2.valraLio

    /**
     * Cached tab fragments stay null until their tab is first selected and are reused on every
     * later switch back.
     */
    private var machinesFragment: MyFleetMachinesListFragment? = null
    private var todosFragment: MyFleetTodosListFragment? = null

    /**
     * Maps the selected menu id to its tab fragment and replaces the container's content with that
     * fragment, using a fade animation.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        val destinationFragment: BaseFragment? = when (item.itemId) {
            R.id.bottomNavigationValraLioMachinesList -> {
                if (machinesFragment == null)
                    machinesFragment = MyFleetMachinesListFragment()
                 machinesFragment
            }
            R.id.bottomNavigationValraLioTodosList -> {
                if (todosFragment == null)
                    todosFragment = MyFleetTodosListFragment()
                 todosFragment
            }
            else -> null
        }

        // An unknown item id gives null, so the container is left unchanged.
        if (destinationFragment != null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            // Replace removes whatever fragment is in containerLayout, so only one tab's fragment
            // is attached at a time.
            fragmentTransaction.replace(R.id.containerLayout, destinationFragment)
            fragmentTransaction.commit()
        }

        // Returning true lets the bar mark the item as selected, even for ids that matched no tab.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bottomNavigationView =
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // The menu has to be inflated before the default selection below, which looks up this
        // menu's item ids.
        bottomNavigationView.inflateMenu(R.menu.bottom_navigation_my_fleet)
        bottomNavigationView.setOnItemSelectedListener { item ->
            onNavigationItemSelected(item)
        }

        //initialize default screen:
        bottomNavigationView.selectedItemId = R.id.bottomNavigationValraLioTodosList
    }
}
