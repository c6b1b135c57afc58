/*
 * Shows operational states in a bottom sheet whose card is 70% of the display height, with the
 * options supplied by AccidentVehicleStatesViewModel. A tap goes through onOptionSelected to the
 * view model. The resulting selection comes back on selectedOptionLiveData, is reported to the
 * callbacks and closes the sheet. A swipe on the title or hiding the sheet reports a close
 * instead.
 */
package com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortevio.vallevel.R
import com.tortevio.unified.view.bottomsheet.CustomBottomSheetDialogFragment
import display.DisplayMetricsUtils
import app.fleet2.OperationalState2
import gesture.SwipeGestureListener
import i18n.normalize
import kotlinx.android.synthetic.main.accident_vehicle_states_list_fragment.*
import app.list.items.CellStyles
import app.machines3.DistanceUnitState
import app.machines3.SelectableItem
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.selectoption.SelectOptionAdapter
import app.selectoption.SelectOptionListener
import app.accidentvehiclestates.AccidentVehicleStatesListCallbacks
import app.accidentvehiclestates.AccidentVehicleStatesViewModel

/**
 * This bottom sheet lists operational states. The chosen unit or a close is reported through the
 * callbacks, which may be null. A sheet the system makes again (rotation, process restore) has none
 * of its own: it reports to the screen's primary fragment when that one takes them.
 */
class AccidentVehicleStatesListFragment(
    private val vehicleOperationalState: OperationalState2 = OperationalState2.unspecified,
    private val callbacks: AccidentVehicleStatesListCallbacks? = null
) : CustomBottomSheetDialogFragment(false, true), SelectOptionListener {
    /**
     * Created in setupList only while an activity is attached. The later setup steps read it and
     * throw UninitializedPropertyAccessException if it was never set.
     */
    lateinit var selectOptionsListAdapter: SelectOptionAdapter

    val viewModel by viewModel<AccidentVehicleStatesViewModel>()

    /**
     * Share of the display height given to the card. For example, a 2000 px tall display gets a
     * 1400 px card.
     */
    private val heightRatio = 0.7

    private fun setupRecyclerView() {
        selectOptionsListAdapter.touchEnabled = true
        selectOptionsListAdapter.notifyDataSetChanged()
        CellStyles.applyRecyclerPadding(
            requireContext(),
            accidentGalreToListRecyclerView,
            true,
            false
        )
    }

    private fun observeLiveData() {
        viewModel.optionItems.observe(this) { optionItems: List<SelectableItem>? ->
            optionItems?.let {
                selectOptionsListAdapter.optionItems = it
                selectOptionsListAdapter.notifyDataSetChanged()
            }
        }

        // The chosen item's unit is reported before the sheet dismisses itself.
        viewModel.selectedOptionLiveData.observe(this) { selectedItem ->
            listCallbacks()?.onVehicleStateSelected(this, selectedItem.unit)
            dismiss()
        }
    }

    private fun setupTitle() {
        title.text = normalize("machine_accident_select_operational_state_title")
    }

    private fun setupTouchListener() {
        val titleView = title
        titleView.setOnTouchListener(object : SwipeGestureListener(requireContext()) {
            override fun onDismiss() {
                listCallbacks()?.onStatesListClosed(this@AccidentVehicleStatesListFragment)
                dismiss()
            }
        })
    }

    private fun setupLayoutHeight() {
        val displayHeight = DisplayMetricsUtils.getDisplayMetrics(requireContext()).heightPixels.toDouble()
        val height = displayHeight * heightRatio
        val params = card_view.layoutParams
        // The params object is changed in place without setLayoutParams. This takes effect because
        // it runs in onViewCreated, before the first layout pass.
        params.height = height.toInt()
    }

    private fun setupList() {
        activity?.let {
            selectOptionsListAdapter = SelectOptionAdapter(it, this)
            accidentGalreToListRecyclerView.layoutManager = LinearLayoutManager(it)
            accidentGalreToListRecyclerView.adapter = selectOptionsListAdapter
        }
    }

    override fun onSheetHidden() {
        listCallbacks()?.onStatesListClosed(this)
    }

    /**
     * Constructor callbacks take precedence. Without them, the primary navigation fragment is used
     * only if it implements the interface; otherwise the result is null and nothing is reported.
     */
    private fun listCallbacks(): AccidentVehicleStatesListCallbacks? =
        callbacks ?: activity?.supportFragmentManager?.primaryNavigationFragment as? AccidentVehicleStatesListCallbacks

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.accident_vehicle_states_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayoutHeight()
        setupList()
        setupTouchListener()
        // Must come after setupList, which creates the adapter this step uses.
        setupRecyclerView()
        setupTitle()
        observeLiveData()

        // The current operational state is set as the selected option before reload builds the
        // list; a view model kept over a rotation keeps the one it holds.
        val distanceUnitState = DistanceUnitState()
        distanceUnitState.unit = vehicleOperationalState

        viewModel.selectedOption = viewModel.selectedOption ?: distanceUnitState
        viewModel.reload()
    }

    /**
     * Action clicks from the option rows are ignored.
     */
    override fun onActionClick(optionItem: SelectableItem) {
    }

    override fun onOptionSelected(optionItem: SelectableItem) {
        viewModel.onOptionClick(optionItem)
    }
}
