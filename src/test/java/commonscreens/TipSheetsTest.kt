/*
 * Shows each bottom-sheet fragment in a bare activity, runs the main looper so the show
 * transaction commits, then reads its views by id and clicks its positive button. The callbacks
 * passed in at construction only count or collect, so each test checks exactly what the sheet
 * handed back.
 */
package commonscreens

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.di.ViewModelFactoryE3
import app.model.DefaultTextStyler
import app.model.TextStyler
import app.tipinput.TipEditTextInputDataContainer
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tip.TipFragment
import com.tortevio.unified.mvvm.common.tipedittext.TipEditTextFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import tipinput.TipInputDataContainer
import tipinput.TipInputMessageDataContainer
import tipinput.TipInputViewModel

/**
 * The bottom-sheet tips show their texts and report the user's answer to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class TipSheetsTest {

    /**
     * Stops the global Koin context after each test so none carries into the next one.
     */
    @After
    fun stopDi() = stopKoin()

    /**
     * setup() takes the activity to resumed, so its fragment manager can show a dialog fragment.
     */
    private fun host(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun tipShowsItsTextsAndPositiveAnswerClosesTheSheet() {
        val activity = host()
        var positive = 0
        val tip = TipFragment(
            TipInputDataContainer("Odometer", TipInputMessageDataContainer("Enter the value shown in the car", listOf()), null, "OK", null),
            { positive++ }, null, null
        )
        tip.show(activity.supportFragmentManager, "tip")
        // show() commits asynchronously; without idling, requireView would throw because the view
        // is not yet created.
        shadowOf(Looper.getMainLooper()).idle()

        val view = tip.requireView()
        assertEquals("Odometer", view.findViewById<TextView>(ViewIds.titleTextView).text.toString())
        assertEquals("Enter the value shown in the car", view.findViewById<TextView>(ViewIds.messageTextView).text.toString())
        // Only a positive callback is given, and the negative button is expected to be hidden.
        assertEquals(android.view.View.GONE, view.findViewById<Button>(ViewIds.negativeButton).visibility)

        view.findViewById<Button>(ViewIds.positiveButton).performClick()
        // Dismissal is also posted, so the looper runs again before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, positive)
        // A null lookup shows that the positive answer also removed the sheet.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tip") == null)
    }

    @Test
    fun textTipHandsTheEnteredValueBack() {
        val activity = host()
        val submitted = mutableListOf<String>()
        val tip = TipEditTextFragment(
            TipEditTextInputDataContainer("New odometer", TipInputMessageDataContainer("Kilometres", listOf()), null, "0", "km", "", "Save", "Cancel"),
            { submitted += it }, null, null
        )
        tip.show(activity.supportFragmentManager, "tipEdit")
        shadowOf(Looper.getMainLooper()).idle()

        val view = tip.requireView()
        // The unit passed in the container is shown in the literal view.
        assertEquals("km", view.findViewById<TextView>(ViewIds.literalTextView).text.toString())
        assertEquals("Save", view.findViewById<Button>(ViewIds.positiveButton).text.toString())
        view.findViewById<EditText>(ViewIds.tipEditText).setText("48213")
        // The value handed back is the field's text as typed, still a string.
        view.findViewById<Button>(ViewIds.positiveButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one submission, so one click calls the callback once.
        assertEquals(listOf("48213"), submitted)
    }
}
