/*
 * Holds a corner size as a percent of a value obtained from the shape size, and checks the percent
 * when created.
 */
package shape

import a3.e_2
import p1.l_2

internal class PercentCornerSize(
    private val percent: Float
) : CornerSize {
    init {
        // The bounds are inclusive, so 0 and 100 pass while -1 or 100.5 throw
        // IllegalArgumentException.
        if (percent < 0.0f || percent > 100.0f) {
            throw IllegalArgumentException("The percent should be in the range of [0, 100]")
        }
    }

    override fun toPx(shapeSize: Long, density: e_2): Float {
        // Scales by percent/100, so 25 gives a quarter of the value obtained from shapeSize.
        return l_2.h(shapeSize) * (percent / 100f)
    }

    override fun toString(): String = "CornerSize(size = $percent%)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PercentCornerSize) return false

        if (percent != other.percent) return false

        return true
    }

    override fun hashCode(): Int {
        return percent.hashCode()
    }
}
