/*
 * Covers two helpers without a screen: ResponseUnwrapper, which takes the payload out of a server
 * body, and the Clock bound in Koin, which finds a plate number in recognised text. assertFails
 * checks the type thrown by each failing reply.
 */
package unreachedrest

import app.network.JsonFormatException
import app.network.NullResponseException
import app.network.ResponseUnwrapper
import app.network.UnknownJsonException
import app.plate.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnreachedRulesTest {

    @Test
    fun serverReplyIsUnwrappedFromD() {
        // The value under "d" comes back as JSON text, whether it is an object or an array.
        assertEquals("{\"a\":1}", ResponseUnwrapper.extractPayload("{\"d\":{\"a\":1}}"))
        assertEquals("[1,2]", ResponseUnwrapper.extractPayload("{\"d\":[1,2]}"))
        // No "d": the body passes unchanged.
        assertEquals("{\"x\":true}", ResponseUnwrapper.extractPayload("{\"x\":true}"))
    }

    @Test
    fun nullAndBrokenRepliesFail() {
        // A null "d" and a bare null both count as no response, a cut-off body is a format error,
        // and a top-level array with no "d" is unknown JSON.
        assertFails<NullResponseException> { ResponseUnwrapper.extractPayload("{\"d\":null}") }
        assertFails<NullResponseException> { ResponseUnwrapper.extractPayload("null") }
        assertFails<JsonFormatException> { ResponseUnwrapper.extractPayload("{\"d\":") }
        assertFails<UnknownJsonException> { ResponseUnwrapper.extractPayload("[1]") }
    }

    /** The plate photo's number parser, as VehiclePhotoViewModel injects it. */
    @Test
    fun plateIsFoundInRecognisedText() {
        val finder = KoinJavaComponent.get<Clock>(Clock::class.java)
        // The expected plate is the "abc 12 3" line upper-cased with its spaces dropped, not the
        // later "XYZ99Z".
        assertEquals("ABC123", finder.parse("receipt\nabc 12 3\nXYZ99Z"))
        // Digits alone, text with no plate and null text all give null.
        assertNull(finder.parse("no plate here\n12345"))
        assertNull(finder.parse(null))
    }

    /**
     * Passes only when block throws a T; a throw of another type fails assertTrue and names the
     * caught throwable, and no throw at all reaches the AssertionError below.
     */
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
