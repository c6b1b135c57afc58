package mycar

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.refueling2.RefuelingScanConfirmationInputDataContainer
import app.refueling3.RefuelingScanConfirmationArgs
import app.refueling3.RefuelingScanConfirmationListener
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.refuelingscanconfirmation.RefuelingScanConfirmationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * C12 (receipt scan): the sheet shows the receipt's photo with the scanned total and litres with their price per litre; the user corrects
 * the litres, the price follows, and applying hands the three values to the refuelling screen that opened it.
 */
@RunWith(RobolectricTestRunner::class)
class RefuelingScanConfirmationTest {

    @Test
    fun correctedLitresAreConfirmedWithTheirPricePerLitre() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val confirmed = mutableListOf<Triple<Double?, Double?, Double?>>()
        val listener = object : RefuelingScanConfirmationListener {
            override fun onConfirmed(dialog: RefuelingScanConfirmationFragment, totalCost: Double?, litersAmount: Double?, costPerLiterAmount: Double?) {
                confirmed += Triple(totalCost, litersAmount, costPerLiterAmount)
            }
            override fun onCancelled(dialog: RefuelingScanConfirmationFragment) = Unit
        }
        val receipt = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)
        RefuelingScanConfirmationArgs.show(activity, RefuelingScanConfirmationInputDataContainer(receipt, 500.0, 40.0), listener)
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet")!!.requireView()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(ViewIds.imageNew).visibility)
        val price = sheet.findViewById<TextView>(ViewIds.pricePerLiterValue)
        assertEquals("500", sheet.findViewById<EditText>(ViewIds.totalCostEditText).text.toString())
        assertEquals("40", sheet.findViewById<EditText>(ViewIds.amountLitersEditText).text.toString())
        assertEquals("12.5", price.text.toString())

        sheet.findViewById<EditText>(ViewIds.amountLitersEditText).setText("")
        assertEquals("", price.text.toString())
        sheet.findViewById<EditText>(ViewIds.amountLitersEditText).setText("25")
        assertEquals("20", price.text.toString())

        sheet.findViewById<Button>(ViewIds.applyButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Triple(500.0, 25.0, 20.0)), confirmed)
        assertNull(activity.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet"))
    }
}
