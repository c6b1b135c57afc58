/*
 * Creates corner sizes from a percent, a dp value or a shared zero.
 */
package shape

import a3.e_2

object CornerSizes {
    fun percent(percent: Int): CornerSize = PercentCornerSize(percent.toFloat())

    fun dp(size: Float): CornerSize = DpCornerSize(size)

    fun zero(): CornerSize = ZERO
}

/**
 * A shared instance whose toPx returns 0 for any shape size and density.
 */
private val ZERO = object : CornerSize {
    override fun toPx(shapeSize: Long, density: e_2) = 0f

    override fun toString(): String = "ZeroCornerSize"
}
