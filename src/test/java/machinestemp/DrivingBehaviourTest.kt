/*
 * A Robolectric test of GalreRioTabActivity and LanveLiaActivity against a PartBackend that
 * answers two GalreRio methods and gives a profile whose machine is 41. The test waits for the
 * score on the tab, checks the shown texts and the request, clicks the rank row, and builds the
 * ranking screen from the started Intent.
 */
package machinestemp

import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.drivingbehaviormodule.GalreRioTabActivity
import com.tortevio.unified.mvvm.drivingbehaviormodule.lanvelia.LanveLiaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.texts

/**
 * The driving behaviour tab shows the week's score, rank and the last periods' chart of the session's
 * vehicle from GetDailyGalreRio; the rank opens the ranking, which lists GetLanveLiaForType's drivers.
 */
@RunWith(RobolectricTestRunner::class)
class DrivingBehaviourTest {
    /**
     * RankIndex 3 and RankCount 12 are expected as "3 of 12". Dan's ranking row has no Score, and
     * the ranking is expected to show "none" for it.
     */
    private val backend = PartBackend(""""GalreRio.asmx/GetDailyGalreRio":{"Score":87,"RankIndex":3,"RankCount":12,
        "CurrentTrend":"0","LastPeriods":[{"Score":80},{"Score":-1},{"Score":90}]},
        "GalreRio.asmx/GetLanveLiaForType":[{"DriverName":"Eva","MachineDescription":"Van 1","Score":91,"Rank":1},
        {"DriverName":"Dan","MachineDescription":"Van 2","Rank":2}]""",
        """{"FirstName":"Dan","Machine":{"MachineId":41}}""")

    @After fun stop() = backend.stop()

    @Test
    fun weekScoreAndRankShowAndTheRankOpensTheRanking() {
        val tabs = Robolectric.buildActivity(GalreRioTabActivity::class.java).setup().get()
        backend.await { "87" in texts(tabs.window.decorView) }
        val shown = texts(tabs.window.decorView)
        assertTrue(shown.toString(), "3 of 12" in shown && "Your scores have been improving" in shown)
        assertTrue(listOf("Total", "Acceleration", "Braking", "Cornering").all { it in shown })
        // machineId 41 is the Machine in the profile given as the second argument, and the same
        // behaviorType 0 is expected in the ranking request below.
        assertTrue(backend.sent("GetDailyGalreRio").contains(""""machineId":41,"behaviorType":0"""))

        val rows = tabs.findViewById<RecyclerView>(ViewIds.recyclerView)
        // Adapter position 1 is the rank row, and clicking it starts the ranking.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(tabs).nextStartedActivity
        assertEquals(LanveLiaActivity::class.java.name, opened.component!!.className)

        val ranking = Robolectric.buildActivity(LanveLiaActivity::class.java, opened).setup().get()
        backend.await { "Eva" in texts(ranking.window.decorView) }
        val ranks = texts(ranking.window.decorView)
        assertTrue(ranks.toString(), listOf("Van 1", "91", "Dan", "none").all { it in ranks })
        assertTrue(backend.sent("GetLanveLiaForType").contains(""""behaviorType":0"""))
    }
}
