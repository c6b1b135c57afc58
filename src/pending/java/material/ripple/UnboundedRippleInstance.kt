/*
 * Keeps one ripple per interaction in activeRipples and draws them all each frame. e calls h on
 * every existing ripple, adds one for the new interaction and runs its d in the given scope; g
 * calls h on one ripple, and c and d empty the map.
 */
package material.ripple

import a1.g2_2
import a1.m1_2
import a1.y1_2
import j1.t_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.graphics.Color

class UnboundedRippleInstance(
    private val bounded: Boolean,
    private val radius: Float,
    private val color: g2_2<Color>,
    private val rippleAlpha: g2_2<f_2>
) : m_2(
    bounded,
    rippleAlpha
),
    m1_2 {

    private val activeRipples: t_2<n0.p_2, g_2> = y1_2.e()

    override fun s1.c_2.b() {
        val colorVal = color.value.w()
        Y0()
        f(this, radius, colorVal)
        drawRipples(this, colorVal)
    }

    private fun drawRipples(drawScope: s1.f_2, color: Long) {
        activeRipples.forEach { (_, ripple) ->
            val alpha = rippleAlpha.value.d()
            // Alpha is read per ripple; zero skips drawing.
            if (alpha != 0f) {
                ripple.e(drawScope, Color.m(color, alpha))
            }
        }
    }

    override fun a() {
    }

    override fun c() {
        activeRipples.clear()
    }

    override fun d() {
        activeRipples.clear()
    }

    override fun e(interaction: n0.p_2, scope: CoroutineScope) {
        // Each ripple is removed from the map once its animation has finished.
        activeRipples.forEach { (_, ripple) -> ripple.h() }
        // Only bounded ripples take an origin from the interaction; unbounded ones pass null.
        val origin = if (bounded) p1.f_2.d(interaction.a()) else null
        val ripple = g_2(origin, radius, bounded)
        activeRipples[interaction] = ripple
        scope.launch {
            with(ripple) {
                try {
                    d()
                } finally {
                    activeRipples.remove(interaction)
                }
            }
        }
    }

    override fun g(interaction: n0.p_2) {
        activeRipples[interaction]?.h()
    }
}
