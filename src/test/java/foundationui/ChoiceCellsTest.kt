/*
 * Puts the shared radio group and select-option cells into a real RecyclerView inside a
 * Robolectric activity and clicks their views, checking which item reaches each listener. layOut
 * gives the list a fixed size, so the rows are bound and their holders can be read. The radio
 * group test then turns the items off and renders again, to check that the choice stays while the
 * buttons stop taking input. The select-option test checks the tick on the chosen row, and that
 * row taps and action taps go to separate callbacks.
 */
package foundationui

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.Company2
import app.list.items.ModelAdapter
import app.machines3.SelectableItem
import app.mapping.toMachineListItem
import app.selectoption.SelectOptionAdapter
import app.selectoption.SelectOptionListener
import app.selectoption.SelectOptionViewHolder
import com.google.gson.Gson
import app.table.radio.OnItemSelectedListener
import app.table.radio.RadioGroupAdapter
import app.table.radio.RadioGroupItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The choices a user makes in the shared list cells reach the screen's listener: a radio group
 * reports the chosen item and keeps it, with its buttons off, while disabled, a select-option row reports taps on the
 * row and on its swiped-in action.
 */
@RunWith(RobolectricTestRunner::class)
class ChoiceCellsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun company(json: String) = Gson().fromJson(json, Company2::class.java)

    /**
     * Measuring and laying out by hand makes RecyclerView create and bind its rows now, since no
     * frame is drawn in the test.
     */
    private fun layOut(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun radioGroupReportsTheChosenItem() {
        val chosen = mutableListOf<String>()
        val radio = RadioGroupAdapter(object : OnItemSelectedListener {
            override fun onItemSelected(adapter: RadioGroupAdapter, item: RadioGroupItem) { chosen += item.title }
        })
        // The third value of each item serves as its radio button's view id, which is why button
        // 12 below is Business.
        radio.items = listOf(RadioGroupItem("Private", 0, 11), RadioGroupItem("Business", 1, 12))
        radio.setTitle("Trip type")
        val adapter = ModelAdapter(activity)
        // immediate = true applies the list at once, so the row exists when layOut binds it.
        adapter.updateItems(listOf(radio), immediate = true)
        layOut(adapter)

        // Read after layOut has bound the row; clicking button 12 reports Business to the
        // listener.
        radio.radioGroupHolder.radioGroup.findViewById<RadioButton>(12).performClick()
        assertEquals(listOf("Business"), chosen)
        assertEquals("Business", radio.getSelectedItem()?.title)

        radio.setItemsEnabled(false)
        // render runs after setItemsEnabled, before the views are checked.
        radio.render()
        val group = radio.radioGroupHolder.radioGroup
        // The checked button is still 12 while the group is disabled.
        assertEquals(12, group.checkedRadioButtonId)
        (0 until group.childCount).map { group.getChildAt(it) }.forEach {
            // Every button must be neither enabled nor clickable.
            assertFalse(it.isEnabled || it.isClickable)
        }
    }

    @Test
    fun selectOptionRowsReportTapsAndActions() {
        val selected = mutableListOf<Int>()
        val actions = mutableListOf<Int>()
        val adapter = SelectOptionAdapter(activity, object : SelectOptionListener {
            // item.position carries the CompanyId here, so the first row reports 5, not 0.
            override fun onOptionSelected(item: SelectableItem) { selected += item.position }
            override fun onActionClick(item: SelectableItem) { actions += item.position }
        })
        adapter.optionItems = listOf(
            company("""{"CompanyId": 5, "Name": "North depot"}""").toMachineListItem(false),
            company("""{"CompanyId": 6, "Name": "South depot"}""").toMachineListItem(true)
        )
        val list = layOut(adapter)

        val second = list.findViewHolderForAdapterPosition(1) as SelectOptionViewHolder
        assertEquals("South depot", second.titleTextView.text.toString())
        assertEquals(View.VISIBLE, second.tickImageView.visibility)
        val first = list.findViewHolderForAdapterPosition(0) as SelectOptionViewHolder
        assertEquals(View.INVISIBLE, first.tickImageView.visibility)

        // A tap on the row's content goes only to onOptionSelected, and the action button only to
        // onActionClick, each once.
        first.swipeableContentLayout.performClick()
        second.swipeableActionButton.performClick()
        assertEquals(listOf(5), selected)
        assertEquals(listOf(6), actions)
    }
}
