package soltetec

import app.egl.EglSurfaceState
import egl.GlDebug
import app.toolunits.copyMatrix
import java.nio.FloatBuffer

/**
 * Base class for objects that use vertex arrays.
 */
abstract class VertexShape : EglSurfaceState() {
    /**
     * draw and computeBounds use vertexBuffer, not this array. With 2 floats per vertex, stride is
     * 8 bytes and 8 floats give 4 vertices.
     */
    val vertexArray: FloatArray = copyMatrix(GlDebug.DEFAULT_VERTICES)
    var offset = 0
        private set

    /**
     * Returns the buffer of vertices.
     */
    abstract val vertexBuffer: FloatBuffer

    /** Renders the object.  */
    abstract fun draw()

    /** The number of floats in each vertex.  */
    abstract val coordsPerVertex: Int

    /**
     * The width of the vertex stride in bytes.
     */
    open val stride: Int
        get() = coordsPerVertex * Float.SIZE_BYTES

    /** Returns the number of vertices stored in the vertex buffer.  */
    open val vertexCount: Int
        get() = vertexBuffer.limit() / coordsPerVertex
}
