package material.ripple

import androidx.compose.runtime.Composable
import q1.i0_2

/**
 * Supplies the default ripple color and alpha.
 */
private object RippleTheme : o {
    @Composable
    override fun a() = o.a.b(i0_2.b.a(), true)

    /**
     * Alpha uses the same base color and flag as the color above.
     */
    @Composable
    override fun b(): f_2 = o.a.a(i0_2.b.a(), true)
}
