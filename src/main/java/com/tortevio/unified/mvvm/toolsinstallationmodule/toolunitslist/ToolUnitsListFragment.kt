/*
 * Shows one filtered list of tool units in a RecyclerView, fed by the view model that the hosting
 * activity shares. onViewCreated builds the adapter first and then observes unitLists. renderState
 * copies each emitted state into the adapter, but only while userVisible is true. userVisible
 * follows the visibility hint and is updated in onResume and when the hint changes on a resumed,
 * visible page. Taps on a unit go back to the shared view model through onTelvoRoSelected.
 */
package com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toolunits.ToolUnitClickListener
import app.toolunits.ToolUnitsAdapter
import app.toolunits.ToolUnitsListData
import app.tool.TelvoRo
import app.tools.FilterType
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import tools.replacement.ToolReplacementViewModel

class ToolUnitsListFragment : BaseFragment(), ToolUnitClickListener {

    companion object FACTORY {
        fun newInstance(ixtaRaFilterType: FilterType): ToolUnitsListFragment {
            val fragment = ToolUnitsListFragment()
            val arguments = Bundle().apply {
                // The filter is stored as its Int value, not as the FilterType itself.
                putInt("EXTRA_TOOL_UNIT_FILTER_TYPE_KEY", ixtaRaFilterType.value)
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Assigned only in setupRecyclerView, so observeViewModel must run after it or renderState
     * would read it unassigned.
     */
    lateinit var ixtaRaListAdapter: ToolUnitsAdapter
    // Shared with the hosting activity
    val viewModel: ToolReplacementViewModel by viewModel(ownerProducer = { requireActivity() })
    /**
     * Stays false until updateUserVisibility sees a true hint, so emissions before that are
     * dropped.
     */
    private var userVisible = false

    override fun onTelvoRoSelected(telvoRo: TelvoRo?) {
        // A null selection does nothing.
        telvoRo?.let(viewModel::onTelvoRoClicked)
    }


    /**
     * A page that becomes the shown tab asks the shared view model to rebuild its lists; a hidden
     * page only clears the flag.
     */
    fun updateUserVisibility() {
        if (!this.userVisibleHint) {
            this.userVisible = false
            return
        }
        this.userVisible = true

        viewModel.rebuildLists()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tool_units_list_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        updateUserVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        observeViewModel()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can change before the view exists or while paused; in that case onResume
        // applies it instead.
        if (this.isVisible && this.isResumed) {
            updateUserVisibility()
        }
    }


    /**
     * A null state, or any state that arrives while the page is hidden, is dropped without being
     * stored.
     */
    private fun renderState(fragment: ToolUnitsListFragment, state: ToolUnitsListData?) {
        when (state) {
            null -> return
            else -> when (fragment.userVisible) {
                false -> Unit
                true -> {
                    fragment.ixtaRaListAdapter.beaconIxtaRa = state.beaconIxtaRaList
                    fragment.ixtaRaListAdapter.labelIxtaRa = state.labelIxtaRaList
                    fragment.ixtaRaListAdapter.notifyDataSetChanged()
                    when (state.shouldScrollToTop) {
                        false -> Unit
                        // Jumps to the first item with offset 0; any other layout manager fails
                        // the safe cast and nothing scrolls.
                        true -> (fragment.requireView().findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // With no activity, the adapter and layout manager are never set.
        activity?.let { nonNullActivity ->
            ixtaRaListAdapter = ToolUnitsAdapter(nonNullActivity, this)
            requireView().findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView).layoutManager = LinearLayoutManager(nonNullActivity)
            requireView().findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView).adapter = ixtaRaListAdapter
        }
    }

    private fun observeViewModel() {
        viewModel.unitLists.observe(viewLifecycleOwner) { state -> renderState(this, state) }
    }

}
