package material.ripple

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Supplies the default ripple color and alpha.
 */
private object RippleTheme : o {
    @Composable
    override fun a() = o.a.b(Color.b.a(), true)

    /**
     * Alpha uses the same base color and flag as the color above.
     */
    @Composable
    override fun b(): f_2 = o.a.a(Color.b.a(), true)
}
