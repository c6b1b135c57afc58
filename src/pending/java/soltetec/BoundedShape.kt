/*
 * Computes the axis-aligned bounding box of a shape's 2D vertex buffer.
 */
package soltetec

import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

abstract class BoundedShape : VertexShape() {
    fun computeBounds(rect: RectF) {
        var minX = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE

        var v = 0
        // Floats alternate x then y, starting from the buffer's current position. rewind
        // afterwards returns the position to zero for drawing.
        while (vertexBuffer.hasRemaining()) {
            val f = vertexBuffer.get()
            if (v++ % 2 == 0) {
                minX = min(minX, f)
                maxX = max(maxX, f)
            } else {
                maxY = max(maxY, f)
                minY = min(minY, f)
            }
        }
        vertexBuffer.rewind()
        // Sets left to minX, top to maxY, right to maxX and bottom to minY, so top holds the
        // larger y.
        rect[minX, maxY, maxX] = minY
    }

    final override val coordsPerVertex: Int = 2
}
