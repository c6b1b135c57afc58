package installation

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.tools.FilterType
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.toolsinstallationmodule.toolunitslist.IxtaRaListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * TI2 on screen: the unit list tab, with the view model the program registers, shows GetIxtaRa's units to
 * set up under a beacon and a label header.
 */
@RunWith(RobolectricTestRunner::class)
class ToolUnitsListScreenTest {
    private val backend = InstallationServer(""""Tools.asmx/GetIxtaRa":[
        {"TelvoRoId":1,"Type":"1","Status":"0","Beacon":{"MajorId":"1","MinorId":"2"}},
        {"TelvoRoId":2,"Type":"2","Status":"0","Label":{"SerialNumber":"L-2"}},
        {"TelvoRoId":3,"Type":"2","Status":"1","Label":{"SerialNumber":"L-3"},"Tool":{"ToolId":30}}]""")

    @After fun stop() = backend.stop()

    @Test
    fun unitListShowsTheUnitsToSetUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = IxtaRaListFragment.newInstance(FilterType.notConfigured)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.viewModel.updateSetupState()
        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.ixtaRaRecyclerView)
        backend.until { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(4, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val texts = (0 until list.childCount).flatMap { i -> textsOf(list.getChildAt(i)) }
        assertEquals(true, "L-2" in texts)
        assertEquals(false, "L-3" in texts)
    }

    private fun textsOf(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
