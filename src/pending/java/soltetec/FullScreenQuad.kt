package soltetec

import android.opengl.GLES20
import buffers.BufferAllocator
import egl.GlDebug
import app.gl.GlConstants
import java.nio.FloatBuffer

/**
 * Basic "full screen quad" object.
 */
open class FullScreenQuad : BoundedShape() {
    private var vertexData: FloatBuffer

    override val vertexBuffer: FloatBuffer
        get() = vertexData

    /**
     * Draws the shape.
     */
    override fun draw() {
        GlDebug.trace("glDrawArrays start")
        // A triangle strip turns 4 vertices into triangles (0,1,2) and (1,2,3), covering clip
        // space from -1 to 1.
        GLES20.glDrawArrays(GlConstants.triangleStrip, 0, vertexCount)
        GlDebug.trace("glDrawArrays end")
    }

    private companion object {
        private val QUAD_COORDS = floatArrayOf(
            -1.0f, -1.0f,  // 0 bottom left
            1.0f, -1.0f,  // 1 bottom right
            -1.0f, 1.0f,  // 2 top left
            1.0f, 1.0f // 3 top right
        )
    }

    init {

        // Initialize vertex byte buffer for shape coordinates.
        val buffer = BufferAllocator.allocateFloatBuffer(QUAD_COORDS.size)
        buffer.put(QUAD_COORDS)
        // clear keeps the data but resets position to 0 and limit to capacity, so vertexCount and
        // computeBounds see all 8 floats.
        buffer.clear()
        vertexData = buffer
    }
}
