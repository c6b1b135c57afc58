/*
 * Hosts the location tabs in a view pager. The tab items come from the view model's tabs LiveData,
 * and each page is a new list fragment. Page changes go back to the view model through selectTab.
 * Navigation events open location details for a result, and matching results make the view model
 * reload.
 */
package com.tortevio.unified.mvvm.other.locations.locationsoverview

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.errorhandling.ErrorHandler
import app.location.LocationDetailsIntents
import app.paging.FragmentProvider
import app.paging.PagingAdapter
import app.paging.PagingTabItem
import com.google.android.material.tabs.TabLayout
import com.tortevio.unified.mvvm.other.locations.locationdetails.LocationDetailsActivity
import com.tortevio.unified.mvvm.other.locations.locationslist.LocationsListFragment
import com.tortevio.vallevel.R
import i18n.normalize
import locations.LocationsViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The locations screen that the quick action opens: the user's and the company's locations as two
 * tabs of LocationsListFragment, which share this activity's LocationsViewModel; a location opens
 * in LocationDetailsActivity.
 */
class LocationsOverviewActivity : AppCompatActivity(), FragmentProvider {

    private val viewModel by viewModel<LocationsViewModel>()
    private val errorHandler: ErrorHandler by inject()
    /**
     * Set in onCreate before the tabs observer can fire, since that observer writes to it.
     */
    private lateinit var pagerAdapter: PagingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.locations_overview_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = normalize("locations")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This activity is passed as the fragment provider, so every page the adapter builds comes
        // from createFragment.
        pagerAdapter = PagingAdapter(this, supportFragmentManager, this)
        val pager = findViewById<ViewPager>(R.id.locationsViewPager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Reports the selected page index to the view model as the current tab.
            override fun onPageSelected(position: Int) = viewModel.selectTab(position)
        })
        findViewById<TabLayout>(R.id.locationsTabLayout).setupWithViewPager(pager)

        // Each emission replaces all tab items and redraws the pager and its tabs.
        viewModel.tabsLiveDataPublic.observe(this) {
            pagerAdapter.items = it
            pagerAdapter.notifyDataSetChanged()
        }
        viewModel.errorEventsPublic.observe(this) { errorHandler.handleError(this, it, null) }
        // A tapped location opens its details (LocationsViewModel.openLocation)
        viewModel.navigationEventsPublic.observe(this) { input ->
            val intent = Intent(this, LocationDetailsActivity::class.java)
            LocationDetailsIntents.putInputDataContainer(intent, input)
            // onActivityResult matches this request code, 9017.
            startActivityForResult(intent, 9017)
        }
        // Called after all observers are attached, so the first tabs, errors and navigation events
        // reach them.
        viewModel.loadTabs()
    }

    /** A location created, saved or deleted there (results 12, 13, 14) reloads the list. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored.
        if (requestCode == 9017 && resultCode in 12..14) viewModel.onLocationAdded()
    }

    /**
     * The tab item is not passed on, so every tab gets the same fragment type with no arguments.
     */
    override fun createFragment(item: PagingTabItem): Fragment = LocationsListFragment()

    /**
     * Up behaves like back. Other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
