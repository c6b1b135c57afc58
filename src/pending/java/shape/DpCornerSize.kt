/*
 * Holds a corner size as a dp float, and toPx hands that float to a method of the density
 * argument; equality and hashing depend on size alone.
 */
package shape

import a3.e_2
import a3.h_2

internal class DpCornerSize(private val size: Float) : CornerSize {

    override fun toPx(
        shapeSize: Long,
        density: e_2
    ): Float {
        return density.H0(size)
    }

    /**
     * For size 4f this gives "CornerSize(size = 4.0.dp)", since only $size is substituted.
     */
    override fun toString(): String = "CornerSize(size = $size.dp)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DpCornerSize) return false
        if (!h_2.p(size, other.size)) return false
        return true
    }

    override fun hashCode(): Int {
        return h_2.q(size)
    }
}
