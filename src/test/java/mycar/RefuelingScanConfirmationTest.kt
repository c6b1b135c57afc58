package mycar

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.MachineWithPosition
import app.json.GsonFactory
import app.refueling2.RefuelingDetailsActionType
import app.refueling2.RefuelingDetailsInputDataContainer
import app.refueling2.RefuelingDetailsNavigator
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.mycarmodule.refuelingdetails.RefuelingDetailsActivity
import com.tortevio.unified.mvvm.mycarmodule.refuelingdetails.RefuelingDetailsFragment
import standin.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settingsother.rows
import standin.idleUntil
import stubs.server.FleetServer

/**
 * The receipt scan as the refuelling screen opens it: the receipt's photo comes back from the image picker, and the sheet
 * shows it with the screen's total and litres and their price per litre; the user corrects the litres, the price follows,
 * and applying puts the amounts into the refuelling's fields.
 */
@RunWith(RobolectricTestRunner::class)
class RefuelingScanConfirmationTest {
    private lateinit var server: FleetServer

    @Before
    fun start() {
        server = MyCarServer.selected()
    }

    @After
    fun stop() = server.stop()

    private fun field(list: RecyclerView, label: String): EditText =
        rows(list).first { label in texts(it) }.let { row -> generateSequence(listOf(row)) { level ->
            level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }
                .ifEmpty { null } }.flatten().filterIsInstance<EditText>().single() }

    @Test
    fun correctedLitresAreConfirmedWithTheirPricePerLitre() {
        val car = GsonFactory().create().fromJson("""{"MachineId":1,"MachineDescription":"Truck 1","FuelTankVolume":60}""",
            MachineWithPosition::class.java)
        val open = Intent(RuntimeEnvironment.getApplication(), RefuelingDetailsActivity::class.java)
        RefuelingDetailsNavigator.putInputDataExtra(open, RefuelingDetailsInputDataContainer(null, car, RefuelingDetailsActionType.add))
        val activity = Robolectric.buildActivity(RefuelingDetailsActivity::class.java, open).setup().get()
        val fields = idleUntil { activity.findViewById<RecyclerView>(ViewIds.detailsRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        field(fields, "Total cost").setText("500")
        field(fields, "Amount").setText("40")

        // The image picker hands the receipt's photo to the screen, which shows the scan sheet.
        val receipt = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)
        activity.supportFragmentManager.fragments.filterIsInstance<RefuelingDetailsFragment>().single().onImageResult(receipt, null, null)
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
        assertNull(activity.supportFragmentManager.findFragmentByTag("RefuelingScanConfirmationViewBottomSheet"))
        assertEquals("25", field(fields, "Amount").text.toString())
        assertEquals("500", field(fields, "Total cost").text.toString())
    }
}
