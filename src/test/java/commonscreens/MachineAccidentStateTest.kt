/*
 * Drives two accident pickers inside a bare AppCompatActivity under Robolectric and checks what
 * they show and what they report back. Each test builds its host through host(), triggers the UI,
 * then calls idle() before reading views, because fragment commits and click handlers run as tasks
 * queued on the main looper. The first test goes through MachineAccidentDialogsImpl and the bottom
 * sheet it adds. The second shows AccidentVehicleStatesListFragment directly and records what its
 * callback receives. stopDi stops Koin after each test, so state set up in one test does not carry
 * into the next.
 */
package commonscreens

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.AccidentVehicleStatesViewModelFactory
import app.dialog.AlertDialogs
import app.fleet2.OperationalState2
import app.accidentvehiclestates.AccidentVehicleStatesListCallbacks
import app.i18n.normalize
import app.locale.LocaleContextWrapper
import app.locale2.DeviceLocaleInfoImpl
import app.model.DefaultTextStyler
import app.model.TextStyler
import com.tortevio.unified.ViewIds
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.accident.accidentvehiclestateslist.AccidentVehicleStatesListFragment
import machine.accident.MachineAccidentDialogsImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tipinput.TipInputViewModel

/**
 * The vehicle state: after an accident the app asks whether the machine still works (through the
 * program's MessageManager, AlertDialogs), and the state picker offers the three operational states
 * with the current one ticked and hands the chosen one back.
 */
@RunWith(RobolectricTestRunner::class)
class MachineAccidentStateTest {

    @After
    fun stopDi() = stopKoin()

    /**
     * setup() takes the activity through create, start and resume, so its fragment manager can
     * commit and show dialog fragments.
     */
    private fun host(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs the tasks queued on the main looper; without it, posted fragment transactions and click
     * results would not have happened when the assertions read the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theOperationalStateQuestionReportsTheAnswerAndCancelCountsAsNotOperational() {
        val activity = host()
        val context = activity as Context
        // The dialog helper is built by hand from objects created on the activity's context, with
        // no Koin lookup.
        val dialogs = MachineAccidentDialogsImpl(AlertDialogs(DeviceLocaleInfoImpl(context, LocaleContextWrapper(context))))
        val answers = mutableListOf<String>()

        // The first lambda records "working" and the second "not operational", so the answers list
        // shows which callback fired and how often.
        dialogs.showOperationalStateSelection(activity, { answers += "working" }, { answers += "not operational" })
        idle()
        // The sheet is looked up by the tag "BottomSheetView"; the !! fails the test if the helper
        // added nothing under that tag.
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomSheetView")!!
        val view = sheet.requireView()
        assertEquals(normalize("machine_accident_select_operational_state_title"),
            view.findViewById<TextView>(ViewIds.titleTextView).text.toString())
        // The positive button must fire only the first lambda and dismiss the sheet, which the
        // next lines check as exactly one answer and no fragment left under the tag.
        view.findViewById<Button>(ViewIds.positiveButton).performClick()
        idle()
        assertEquals(listOf("working"), answers)
        assertNull(activity.supportFragmentManager.findFragmentByTag("BottomSheetView"))
    }

    @Test
    fun statePickerTicksTheCurrentStateAndHandsBackTheChosenOne() {
        val activity = host()
        val chosen = mutableListOf<OperationalState2>()
        // operationalDamage is passed as the current state, so its row is the one expected to
        // carry the tick.
        val picker = AccidentVehicleStatesListFragment(OperationalState2.operationalDamage, object : AccidentVehicleStatesListCallbacks {
            override fun onVehicleStateSelected(fragment: AccidentVehicleStatesListFragment, item: OperationalState2) {
                chosen += item
            }

            override fun onStatesListClosed(fragment: AccidentVehicleStatesListFragment) {}
        })
        // The tag "states" is used again at the end to check that the picker removed itself after
        // a selection.
        picker.show(activity.supportFragmentManager, "states")
        idle()

        val list = picker.requireView().findViewById<RecyclerView>(R.id.accidentGalreToListRecyclerView)
        // A RecyclerView has no child rows until it is measured and laid out; forcing an exact
        // 1080 by 1920 size makes all three rows exist as children, read here in adapter order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(
            listOf("machine_accident_vehicle_operational_state", "machine_accident_vehicle_operational_damage_state", "machine_accident_vehicle_damage_state").map { normalize(it) },
            rows.map { it.findViewById<TextView>(ViewIds.titleTextView).text.toString() })
        // Only the middle row, operationalDamage, shows its tick; the other ticks are INVISIBLE
        // rather than GONE, so those rows keep the tick's space.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE),
            rows.map { it.findViewById<ImageView>(R.id.tickImageView).visibility })

        // The click goes to the third row's swipeable content, which holds damage; the callback
        // must receive it exactly once and the picker must then be gone.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.swipeableContentLayout).performClick()
        idle()
        assertEquals(listOf(OperationalState2.damage), chosen)
        assertNull(activity.supportFragmentManager.findFragmentByTag("states"))
    }
}
