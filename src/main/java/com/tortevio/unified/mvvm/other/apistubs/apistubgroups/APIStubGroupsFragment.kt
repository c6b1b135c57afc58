/*
 * Shows the developer backend stub groups as a list and lets the user open a group or clear all
 * selected stubs. On view creation it sets up the toolbar and the remove-all button, builds the
 * adapter, registers the LiveData observers and then asks ApiStubViewModel to load the groups.
 * Taps reach the fragment through ApiStubGroupListener and go to the view model. Its
 * selectedStubLiveData then drives navigation to the stub items screen, and finishEvent restarts
 * the app at the splash screen.
 */
package com.tortevio.unified.mvvm.other.apistubs.apistubgroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import apistub.ApiStubGroupAdapter
import apistub.ApiStubGroupListener
import apistub.ApiStubViewModel
import app.i18n.normalize
import app.navigation3.ApiStubNavigator
import com.tortevio.vallevel.R
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.android.synthetic.main.api_stub_groups_fragment.recyclerView
import kotlinx.android.synthetic.main.api_stub_groups_fragment.removeAllStubsButton
import kotlinx.android.synthetic.main.api_stub_groups_fragment.toolbar
import org.koin.androidx.viewmodel.ext.android.viewModel
import stubs.ApiStubArguments

class APIStubGroupsFragment : BaseFragment(), ApiStubGroupListener {

    val viewModel: ApiStubViewModel by viewModel()
    /**
     * Assigned in setupRecyclerView, and only when an activity is attached. The stubGroups
     * observer reads it, so setupRecyclerView must run before observeData.
     */
    lateinit var apiStubGroupsAdapter: ApiStubGroupAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.api_stub_groups_fragment, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
        }
        // Returns true for every item, so the fragment reports any menu item as handled, not only
        // home.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar)
        setActionBarTitle("developer_backend_stubs".normalize())
        enableHomeButton()
        setHasOptionsMenu(true)

        setRemoveAllButtonText()
        styleRemoveAllButton()
        setupRecyclerView()
        setRemoveAllClickListener()
        observeData()

        viewModel.loadStubGroups(requireContext())
    }

    private fun observeData() {
        viewModel.stubGroupsLiveData.observe(this) { stubGroups ->
            if (stubGroups != null) {
                apiStubGroupsAdapter.stubGroups = stubGroups
                // The whole list is replaced, so every visible row is rebound.
                apiStubGroupsAdapter.notifyDataSetChanged()
            }
        }

        // A null or false value counts as no selection, so the button is disabled and dimmed to
        // 30% opacity.
        viewModel.hasSelectionLiveData.observe(this) { hasSelection ->
            if (hasSelection == true) {
                removeAllStubsButton.apply {
                    isEnabled = true
                    alpha = 1f
                }
            } else {
                removeAllStubsButton.apply {
                    isEnabled = false
                    alpha = .3f
                }
            }
        }

        viewModel.selectedStubLiveData.observe(this) { selectedStub ->
            if (selectedStub != null) {
                // Only non-null values navigate; a null emission leaves the screen as it is.
                ApiStubNavigator.navigateToApiStubItems(this, selectedStub)
            }
        }

        viewModel.finishEvent.observe(this) {
            ApplicationObserver.startSplashActivity()
        }
    }

    private fun setRemoveAllButtonText() {
        removeAllStubsButton.apply {
            text = "developer_remove_all_stubs".normalize()
        }
    }

    private fun setRemoveAllClickListener() {
        removeAllStubsButton.apply {
            setOnClickListener {
                // The click only calls clearSelection. The button's enabled state then follows
                // hasSelectionLiveData.
                viewModel.clearSelection()
            }
        }
    }

    private fun styleRemoveAllButton() {
        val context = requireContext()
        val button = removeAllStubsButton
        ActionButtonStyler.styleButtonType(context, button, ActionButtonType.destructive)
    }

    private fun setupRecyclerView() {
        activity?.let {
            apiStubGroupsAdapter = ApiStubGroupAdapter(it, this)
            recyclerView
                .apply {
                    layoutManager = LinearLayoutManager(it)
                    adapter = apiStubGroupsAdapter
                }
        }
    }

    /**
     * Adapter callback. It forwards the tapped group to the view model, whose selectedStubLiveData
     * then triggers the navigation above.
     */
    override fun onStubGroupSelected(apiStubGroup: ApiStubArguments) {
        viewModel.selectStubGroup(apiStubGroup)
    }
}
