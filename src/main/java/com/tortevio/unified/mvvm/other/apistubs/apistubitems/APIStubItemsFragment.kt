/*
 * Shows the API stub items of one stub group in a list, lets the user select items and applies the
 * selection. onViewCreated wires the toolbar, the apply button and the RecyclerView, then observes
 * the view model, and only then sets the source group from the fragment arguments and starts
 * loading. Taps on list items reach the view model through onApiStubItemSelected. The view model's
 * hasSelected state enables or disables the apply button. Pressing apply calls
 * sendStubsToConsumers, and a later refreshEvent restarts from the splash activity.
 */
package com.tortevio.unified.mvvm.other.apistubs.apistubitems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import app.apistub.ApiStubItemAdapter
import app.apistub.ApiStubItemListener
import app.apistub.ApiStubsViewModel
import app.api.ApiStubItem
import app.i18n.normalize
import app.navigation3.ApiStubNavigator
import com.tortevio.vallevel.R
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.android.synthetic.main.api_stub_items_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements ApiStubItemListener so the adapter can report item taps back to this fragment.
 */
class APIStubItemsFragment : BaseFragment(), ApiStubItemListener {
    /**
     * Assigned only in setupRecyclerView, and only when the fragment has an activity; the
     * stubItems observer reads it, so it must be set before that observer fires.
     */
    private lateinit var apiStubItemsAdapter: ApiStubItemAdapter

    private val viewModel by viewModel<ApiStubsViewModel>()


    private fun observeViewModel() {
        viewModel.sourceName.observe(this) { sourceNameValue ->
            setActionBarTitle(sourceNameValue.orEmpty())
        }
        // A null list is ignored, so the adapter keeps its previous items; a non-null list
        // replaces them and the whole list is redrawn.
        viewModel.stubItems.observe(this) { apiStubItems ->
            if (apiStubItems != null) {
                apiStubItemsAdapter.setItems(apiStubItems)
                apiStubItemsAdapter.notifyDataSetChanged()
            }
        }
        // Both null and false disable the button; only an explicit true enables it.
        viewModel.hasSelected.observe(this) { hasSelectedValue ->
            if (hasSelectedValue == true) {
                enableApplyButton()
            } else {
                disableApplyButton()
            }
        }
        // The event's value is ignored; any emission restarts from the splash activity.
        viewModel.refreshEvent.observe(this) {
            ApplicationObserver.startSplashActivity()
        }
    }

    private fun setupToolbar() {
        super.setupToolbar(toolbar)
        enableHomeButton()
        setHasOptionsMenu(true)
    }

    private fun setApplyButtonText() {
        apply_button.text = "apply".normalize()
    }

    private fun styleApplyButton() {
        ActionButtonStyler.styleButtonType(requireContext(), apply_button, ActionButtonType.normal)
    }

    private fun bindApplyButton() {
        apply_button.setOnClickListener {
            viewModel.sendStubsToConsumers()
        }
    }

    private fun disableApplyButton() {
        apply_button.isEnabled = false
        // Half opacity gives the disabled button a dimmed look alongside isEnabled = false.
        apply_button.alpha = 0.5f
    }

    private fun enableApplyButton() {
        apply_button.isEnabled = true
        apply_button.alpha = 1f
    }

    private fun setupRecyclerView() {
        activity?.let { activity ->
            apiStubItemsAdapter = ApiStubItemAdapter(activity, this)
            apilist.layoutManager = LinearLayoutManager(activity)
            apilist.adapter = apiStubItemsAdapter
        }
    }

    override fun onApiStubItemSelected(apiStubItem: ApiStubItem) {
        viewModel.selectStub(apiStubItem)
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment integration
    // ---------------------------------------------------------------------------------------------
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?
    ): View = inflater.inflate(R.layout.api_stub_items_fragment, container, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupToolbar()
        setApplyButtonText()
        styleApplyButton()
        // Must run before observeViewModel, because the stubItems observer uses the adapter
        // created here.
        setupRecyclerView()
        bindApplyButton()
        observeViewModel()
        // The stub group comes from the fragment arguments through ApiStubNavigator's extension
        // and is passed to the view model before load is called.
        viewModel.setSource(with(ApiStubNavigator) { arguments.getApiStubGroup() })
        viewModel.load(requireContext())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }

            else -> {
                // nothing
            }
        }
        // Returns true for every item, including ones not handled, so each menu event counts as
        // consumed here.
        return true
    }
}
