package unreachedrest

import android.net.Uri
import app.imageload.UriStreamLoader
import app.network.JsonFormatException
import app.network.NullResponseException
import app.network.ResponseUnwrapper
import app.network.UnknownJsonException
import app.plate.PlateFinder
import fuel.receipt.FuelReading
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnreachedRulesTest {

    @Test
    fun serverReplyIsUnwrappedFromD() {
        assertEquals("{\"a\":1}", ResponseUnwrapper.extractPayload("{\"d\":{\"a\":1}}"))
        assertEquals("[1,2]", ResponseUnwrapper.extractPayload("{\"d\":[1,2]}"))
        // No "d": the body passes unchanged.
        assertEquals("{\"x\":true}", ResponseUnwrapper.extractPayload("{\"x\":true}"))
    }

    @Test
    fun nullAndBrokenRepliesFail() {
        assertFails<NullResponseException> { ResponseUnwrapper.extractPayload("{\"d\":null}") }
        assertFails<NullResponseException> { ResponseUnwrapper.extractPayload("null") }
        assertFails<JsonFormatException> { ResponseUnwrapper.extractPayload("{\"d\":") }
        assertFails<UnknownJsonException> { ResponseUnwrapper.extractPayload("[1]") }
    }

    @Test
    fun uriLoaderTakesOnlyHttpAndHandsUrlOn() {
        var asked: GlideUrl? = null
        val urlLoader = object : ModelLoader<GlideUrl, InputStream> {
            override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: com.bumptech.glide.load.Options): ModelLoader.LoadData<InputStream>? {
                asked = model
                return null
            }
            override fun handles(model: GlideUrl) = true
        }
        val loader = UriStreamLoader(urlLoader)
        assertTrue(loader.handles(Uri.parse("https://host/a.png")))
        assertTrue(loader.handles(Uri.parse("http://host/a.png")))
        assertFalse(loader.handles(Uri.parse("content://media/1")))
        assertFalse(loader.handles(Uri.parse("HTTP://host/a.png")))
        loader.buildLoadData(Uri.parse("https://host/a.png"), 10, 10, com.bumptech.glide.load.Options())
        assertEquals("https://host/a.png", asked?.toStringUrl())
    }

    @Test
    fun plateIsFoundInRecognisedText() {
        val finder = PlateFinder()
        assertEquals("ABC123", finder.parse("receipt\nabc 12 3\nXYZ99Z"))
        assertNull(finder.parse("no plate here\n12345"))
        assertNull(finder.parse(null))
    }

    @Test
    fun fuelReadingIsConsistentOnlyWhenTotalIsVolumeTimesPrice() {
        val reading = FuelReading().apply { volume = 40.0; unitPrice = 35.5; total = 1420.0 }
        assertTrue(reading.isConsistent())
        reading.total = 1400.0
        assertFalse(reading.isConsistent())
        reading.total = null
        assertFalse(reading.isConsistent())
    }

    @Test
    fun cacheSinkHidesWriteFailureAndDropsLaterBytes() {
        var writes = 0
        val failing = object : okio.Sink by okio.blackholeSink() {
            override fun write(source: okio.Buffer, byteCount: Long) {
                writes++
                throw java.io.IOException("disk full")
            }
        }
        val errors = mutableListOf<java.io.IOException>()
        val sink = app.cache.ErrorHandlingSink(failing) { errors.add(it) }
        val data = okio.Buffer().writeUtf8("abcdef")
        sink.write(data, 3)
        sink.write(data, 3)
        // One failure reported; the later write is taken from the source but never reaches the disk.
        assertEquals(1, errors.size)
        assertEquals(1, writes)
        assertEquals(3L, data.size)
    }

    private inline fun <reified T : Throwable> assertFails(block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            assertTrue("expected ${T::class.java.simpleName}, got $t", t is T)
            return
        }
        throw AssertionError("expected ${T::class.java.simpleName}")
    }
}
