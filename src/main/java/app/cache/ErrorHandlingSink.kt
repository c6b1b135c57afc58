package app.cache

import okio.Buffer
import okio.Sink
import okio.ForwardingSink
import java.io.EOFException
import java.io.IOException

/**
 * A sink that forwards to another sink and hands every IOException to onError instead of
 * throwing it. After the first failure, further writes are discarded.
 */
class ErrorHandlingSink(delegate: Sink, private val onError: (IOException) -> Unit) :
    ForwardingSink(delegate) {
    /**
     * Set by the first failure in close, flush or write and never cleared, so one error silences every
     * later write.
     */
    private var failed = false
    override fun close() {
        try {
            super.close()
        } catch (ioe: IOException) {
            failed = true
            onError(ioe)
        }
    }

    override fun flush() {
        try {
            super.flush()
        } catch (ioe: IOException) {
            failed = true
            onError(ioe)
        }
    }

    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        // The bytes are still taken from source, so the caller sees the write as done although
        // nothing reaches the delegate.
        if (failed) {
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (ioe: IOException) {
            failed = true
            onError(ioe)
        }
    }
}
