/*
 * Runs the My Tools screen, whose bottom navigation swaps a tools list and a tools map into the
 * container with a fade. An int signal from one view model opens the map and is handed to that map
 * fragment once. The latest filter from the other view model is passed to each tab fragment
 * created afterwards. While the activity lives, the beacon scanner's sighting window is 30_000.0,
 * and onDestroy sets it to 60_000.0.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.mytoolsmodule

import android.os.Bundle
import android.view.MenuItem
import app.base.BottomNavActivity
import app.beacon2.BeaconScanner
import app.fleet2.MenuItem2
import app.mapoverlay2.IntSignalViewModel
import app.toolfilter.ToolFilterDataContainer
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mytoolsmodule.toolslist.ToolsListFragment
import com.tortevio.unified.mvvm.mytoolsmodule.toolsmap.ToolsMapFragment
import com.tortevio.unified.view.base.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import tools.ToolFilterViewModel

class MyToolsTabActivity : BottomNavActivity() {

  // id handed to the map tab the next time it is opened
  private var pendingTabId: Int? = null

  // latest tool filter reported by the filter view model
  private var pendingSelection: ToolFilterDataContainer? = null

  /**
   * The scanner is resolved from the activity's Koin scope on first use, and SYNCHRONIZED makes
   * concurrent first reads share one instance.
   */
  private val sessionTrackerLazy: Lazy<BeaconScanner> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    getKoinScope().get()
  }

  private val tabsViewModelLazy: Lazy<ToolFilterViewModel> = viewModel()
  private val navigationViewModelLazy: Lazy<IntSignalViewModel> = viewModel()

  private fun observeViewModels() {
    getNavigationViewModel().firstCountLiveData.observe(this) { onTabIdChanged(it) }
    getTabsViewModel().jaldaLorEvent.observe(this) { onSelectionChanged(it) }
  }

  /**
   * A null id is ignored. Otherwise the id is stored before the map item is selected, because that
   * selection runs onNavigationItemSelected, which reads pendingTabId.
   */
  private fun onTabIdChanged(id: Int?) {
    id?.let {
      pendingTabId = it
      findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).selectedItemId = R.id.bottomNavigationToolsMap
    }
  }

  private fun onSelectionChanged(selection: ToolFilterDataContainer?) {
    pendingSelection = selection
  }

  private fun getSessionTracker(): BeaconScanner = sessionTrackerLazy.value

  fun getNavigationViewModel(): IntSignalViewModel = navigationViewModelLazy.value

  fun getTabsViewModel(): ToolFilterViewModel = tabsViewModelLazy.value

  /**
   * Builds a fresh fragment for the list or map item, carrying the latest filter, and other ids
   * replace nothing. It returns true for every item, so the view marks any tapped item as
   * selected.
   */
  private fun onNavigationItemSelected(item: MenuItem): Boolean {
    val newFragment: BaseFragment? = when (item.itemId) {
      R.id.bottomNavigationToolsList -> ToolsListFragment.newInstance(pendingSelection)
      R.id.bottomNavigationToolsMap -> {
        // the pending id is used only once
        val f = ToolsMapFragment.newInstance(pendingTabId, pendingSelection)
        pendingTabId = null
        f
      }

      else -> null
    }

    if (newFragment != null) {
      supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        replace(R.id.containerLayout, newFragment)
        commit()
      }
    }

    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    getSessionTracker().setSightingWindow(30_000.0)

    findViewById<BottomNavigationView>(ViewIds.bottomNavigationView).apply {
      inflateMenu(R.menu.bottom_navigation_my_tools)
      setOnNavigationItemSelectedListener { onNavigationItemSelected(it) }
      // Selecting the list item here runs the listener, so the first list fragment is shown before
      // the view-model observers are attached.
      selectedItemId = R.id.bottomNavigationToolsList
    }

    observeViewModels()
  }

  override fun onDestroy() {
    super.onDestroy()
    getSessionTracker().setSightingWindow(60_000.0)
  }

  override val navigationType = MenuItem2.myTools
}
