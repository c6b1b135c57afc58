/*
 * Shows a bottom sheet listing the quick-action items passed in by the caller, and reports the
 * chosen item through an optional callback. Once the view exists, the recycler view and adapter
 * are built, overlay and close taps are wired to dismiss the sheet, and the view model's item list
 * is observed so each update refills the adapter. The constructor's list is handed to the view
 * model last, after the adapter and observer exist.
 */
package com.tortevio.unified.mvvm.common.quickactionmenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.machines3.VehicleControlOverviewItem2
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import menu.MenuViewModel
import menu.QuickActionAdapter
import menu.QuickActionListener
import org.koin.androidx.viewmodel.ext.android.viewModel

class QuickActionMenuFragment(
    private val menuItems: List<VehicleControlOverviewItem2>,
    private val onItemSelected: ((VehicleControlOverviewItem2) -> Unit)?
) : CustomBottomSheetDialogFragment(), QuickActionListener {

    val viewModel: MenuViewModel by viewModel()
    /**
     * Assigned only in setupRecyclerView, and only when an activity is attached; updateAdapter
     * relies on it being set by then.
     */
    lateinit var quickActionMenuAdapter: QuickActionAdapter

    private fun observeMenuItems() {
        viewModel.menuItems.observe(this, ::updateAdapter)
    }

    private fun updateAdapter(list: List<VehicleControlOverviewItem2>?) {
        // A null list is ignored, so the items already shown stay in place.
        list?.let {
            quickActionMenuAdapter.setMenuItems(it)
            quickActionMenuAdapter.notifyDataSetChanged()
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.overlayLayout).setOnClickListener { onOverlayClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.closeLayout).setOnClickListener { onCloseClick(it) }
    }

    private fun onOverlayClick(view: View) {
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun setupRecyclerView() {
        // Without an attached activity, neither the adapter nor the layout manager is set.
        activity?.let {
            quickActionMenuAdapter = QuickActionAdapter(it, this)
            requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView).layoutManager =
                LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(ViewIds.menuRecyclerView).adapter = quickActionMenuAdapter
        }
    }

    /**
     * Left empty, so hiding the sheet triggers no extra work here.
     */
    override fun onSheetHidden() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.quick_action_menu_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupClickListeners()
        observeMenuItems()
        viewModel.setMenuItems(menuItems)
    }

    override fun onMenuItemSelected(menuItem: VehicleControlOverviewItem2) {
        // The sheet closes before the callback runs; with a null callback, a selection only closes
        // it.
        dismiss()
        onItemSelected?.invoke(menuItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
