/*
 * Opens a reported accident in resolve mode through MachineAccidentDetailsNavigator from a bare
 * host activity. It checks the request sent on start, what the screen shows, and what skipping
 * sends and hands back. PartBackend answers from two seeded accidents on machine 1 and one to-do.
 * The navigator's intent is captured from the host's shadow and replayed into a freshly built
 * MachineAccidentDetailsActivity, so the screen runs without the to-do list around it. After Skip,
 * the test waits for the screen to finish, then reads its result code and output data.
 */
package rentalaccident

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.accident.AccidentDetailsMode
import app.accident.MachineAccidentDetailsInputDataContainer
import app.accident.MachineAccidentDetailsNavigator
import app.fleet2.Machine
import com.tortevio.vallevel.R
import com.tortevio.unified.mvvm.common.accident.machineaccidentdetails.MachineAccidentDetailsActivity
import machinestemp.PartBackend
import standin.texts
import standin.viewWithText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A reported accident opened from the fleet to-dos in resolve mode (MachineAccidentDetailsNavigator)
 * shows the vehicle, its reported state and the machine's other accidents (GetAccidentDetails,
 * GetAccidents); skipping resolves it (SetOperationalState, ResolveToDo) and hands its id back.
 */
@RunWith(RobolectricTestRunner::class)
class MachineAccidentDetailsTest {
    /**
     * Accident 8801 is the one opened. Accident 8802, on the same machine, should appear only in
     * the list of other accidents. The to-do points at 8801 through its AuxiliaryId.
     */
    private val backend = PartBackend(""""VehicleControl.asmx/GetAccidentDetails":"@Accident[0]",
        "VehicleControl.asmx/GetAccidents":"@Accident"""", "{}",
        """"Accident":[{"Id":8801,"MachineId":1,"Status":10,"VehicleOperationalState":2},
            {"Id":8802,"MachineId":1,"Status":80}],
        "ToDo":[{"Type":12,"Machine":{"MachineId":1},"AuxiliaryId":8801,"Categories":[0]}]""")

    @After fun stop() = backend.stop()

    /**
     * An empty fragment added to the host, so that the navigator has a fragment to start from.
     */
    class Todos : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = FrameLayout(inflater.context)
    }

    @Test
    fun aReportedAccidentIsShownAndSkippingResolvesIt() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val todos = Todos()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, todos).commitNow()
        val machine = Machine().apply { machineId = 1; description = "Truck 1"; registrationNumber = "ABC123" }
        // Passing the fragment records the start on the host's shadow as started for result, which
        // the next line reads.
        MachineAccidentDetailsNavigator.openMachineAccidentDetails(host, todos,
            MachineAccidentDetailsInputDataContainer(machine, 8801, AccidentDetailsMode.resolve))
        val opened = shadowOf(host).nextStartedActivityForResult
        assertEquals(MachineAccidentDetailsActivity::class.java.name, opened.intent.component!!.className)

        // Builds the screen from the recorded intent, so it receives the container that the
        // navigator packed.
        val screen = Robolectric.buildActivity(MachineAccidentDetailsActivity::class.java, opened.intent).setup().get()
        val root = screen.window.decorView
        // Waits for the other accident's row, which needs the GetAccidents answer.
        backend.await { viewWithText(root, "Machine accident 8802") != null }
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Machine accident", "Truck 1, ABC123",
            "Is the vehicle still operational?", "No", "Book service", "Skip")))
        // The details request names the accident by ticketId.
        assertTrue(backend.sent("GetAccidentDetails").contains("\"ticketId\":8801"))

        // Skip should send SetOperationalState and ResolveToDo, then finish the screen.
        root.findViewById<Button>(R.id.skipButton).performClick()
        backend.await { screen.isFinishing }
        assertTrue(backend.sent("SetOperationalState").contains("\"machineId\":1"))
        val resolved = backend.sent("ResolveToDo")
        // The body must hold both resolutionType 2 and the to-do's auxiliaryId 8801.
        assertTrue(resolved, resolved.contains("\"resolutionType\":2") && resolved.contains("\"auxiliaryId\":8801"))
        // The screen must finish with result code 10301. readOutputData then gives back the
        // accident id.
        assertEquals(10301, shadowOf(screen).resultCode)
        assertEquals(8801, MachineAccidentDetailsNavigator.readOutputData(shadowOf(screen).resultIntent).accidentId)
    }
}
