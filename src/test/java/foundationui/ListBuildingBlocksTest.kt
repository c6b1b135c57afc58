/*
 * Shows DetailsItem and TableSwitchItem models through ModelAdapter in a laid-out RecyclerView,
 * then checks the bound holders and the listener calls that clicks produce. show builds a new
 * activity, sets the items at once and measures the list at a fixed size, so rows exist for
 * findViewHolderForAdapterPosition. The click test turns items off partway through to show that
 * clickable and enabled stop further callbacks. The update test swaps the item list without
 * immediate and lays out again to see the new row.
 */
package foundationui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import app.list.items.ModelAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import ui.details.DetailsViewHolder

/**
 * A table screen's list: ModelAdapter builds each item's own holder, binds the item's values into
 * it, and the cells' taps reach the item listeners.
 */
@RunWith(RobolectricTestRunner::class)
class ListBuildingBlocksTest {

    /**
     * Collect listener calls during one test; JUnit gives each test a new instance, so both start
     * empty.
     */
    private val clicked = mutableListOf<DetailsItem>()
    private val toggled = mutableListOf<Boolean>()

    private fun show(items: List<ListItemModel>): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = ModelAdapter(activity)
        recyclerView.adapter = adapter
        // Items are set before the list is attached and measured, so the first layout binds them.
        adapter.updateItems(items, immediate = true)
        activity.setContentView(recyclerView)
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        return recyclerView
    }

    @Test
    fun cellsShowTheirItemsAndPassTapsToTheListeners() {
        val details = DetailsItem(object : DetailsItemListener {
            override fun onDetailsItemClick(listItem: DetailsItem) { clicked += listItem }
        }).apply { title = "Driver"; value = null; useHint = true; detail = "since May" }
        val switch = TableSwitchItem(object : ToggleListener {
            override fun onCheckedChanged(item: TableSwitchItem, isChecked: Boolean) { toggled += isChecked }
        }).apply { title = "Private trip" }

        val list = show(listOf(details, switch))
        assertEquals(2, list.childCount)

        val row = list.findViewHolderForAdapterPosition(0) as DetailsViewHolder
        assertEquals("Driver", row.titleView.text.toString())
        assertEquals("-", row.valueView.text.toString())
        assertEquals("since May", row.detailView.text.toString())
        row.rootLayout.performClick()
        assertEquals(listOf(details), clicked)

        // Clearing clickable on the item after it is bound already stops the callback, so the
        // count stays at 1.
        details.clickable = false
        row.rootLayout.performClick()
        assertEquals(1, clicked.size)

        switch.switchHolder.container.performClick()
        assertEquals(listOf(true), toggled)
        // The click flips the item's checked state as well as calling the listener.
        assertTrue(switch.checked)

        switch.enabled = false
        switch.switchHolder.container.performClick()
        // Once the item is disabled, a click adds no new call.
        assertEquals(listOf(true), toggled)
    }

    @Test
    fun updatedItemsReplaceTheShownOnes() {
        // A null listener is accepted; these rows are never clicked.
        val first = DetailsItem(null).apply { title = "Odometer"; value = "1200 km" }
        val list = show(listOf(first))
        val second = DetailsItem(null).apply { title = "Fuel"; value = "40 l" }
        (list.adapter as ModelAdapter).updateItems(listOf(second), immediate = false)
        // After the update made with immediate = false, the list is measured and laid out again
        // before the row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0) as DetailsViewHolder
        assertEquals("Fuel", row.titleView.text.toString())
        assertEquals("40 l", (row.valueView as TextView).text.toString())
        // The adapter holds only the new item; the old one is replaced, not kept alongside.
        assertEquals(1, list.adapter!!.itemCount)
    }
}
