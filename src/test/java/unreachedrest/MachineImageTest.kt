package unreachedrest

import app.machineimage.MachineImageLoadingModel
import app.repository.MachineApi
import com.bumptech.glide.Glide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.idleUntil
import standin.selectStandIn
import standin.startLoginHost

/** Machine pictures: Glide loads the screens' image model through the app's Glide module, MachineImageModelLoader and MachineImageFetcher, from the server. */
@RunWith(RobolectricTestRunner::class)
class MachineImageTest {

    @Test
    fun glideLoadsTheMachinesPictureAtTheModelsWidth() {
        val server = startLoginHost()
        try {
            selectStandIn(server, "UC-1001")
            val truck = KoinJavaComponent.get<MachineApi>(MachineApi::class.java).getMachines().blockingGet().first { it.machineId == 1 }
            Glide.tearDown() // a Glide of an earlier test may hold this picture in its caches
            val picture = Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(MachineImageLoadingModel(truck, 200)).submit()
            val bitmap = idleUntil { picture.takeIf { it.isDone }?.get() }
            assertEquals(200 to 150, bitmap.width to bitmap.height)
            assertTrue(server.requests().any { it.contains("Machine.asmx/DownloadMachineImage") && it.contains("\"machineId\":1") })
        } finally {
            server.stop()
        }
    }
}
