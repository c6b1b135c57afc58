/*
 * Builds CornerShape values from percent or dp corner sizes, either as one size repeated on all
 * four corners or as four separate sizes in argument order; DEFAULT uses 50 percent on every
 * corner.
 */
package shape

import a3.h_2

object CornerShapes {
    val DEFAULT: CornerShape = ofPercent(50)
    fun ofPercent(percent: Int) = ofCorner(CornerSizes.percent(percent))

    /**
     * Omitted corners default to 0 percent, and each value must lie in 0 to 100, or
     * PercentCornerSize throws.
     */
    fun ofPercents(
        percent1: Int = 0,
        percent2: Int = 0,
        percent3: Int = 0,
        percent4: Int = 0
    ) = CornerShape(
        CornerSizes.percent(percent1),
        CornerSizes.percent(percent2),
        CornerSizes.percent(percent3),
        CornerSizes.percent(percent4)
    )

    fun ofCorner(corner: CornerSize) = CornerShape(corner, corner, corner, corner)

    fun ofDp(size: Float) = ofCorner(CornerSizes.dp(size))

    fun ofDps(
        dp1: Float = h_2.l(0),
        dp2: Float = h_2.l(0),
        dp3: Float = h_2.l(0),
        dp4: Float = h_2.l(0)
    ) = CornerShape(
        CornerSizes.dp(dp1),
        CornerSizes.dp(dp2),
        CornerSizes.dp(dp3),
        CornerSizes.dp(dp4)
    )
}
