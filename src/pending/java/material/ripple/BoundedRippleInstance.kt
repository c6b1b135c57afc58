/*
 * Ripple drawn from a single stored animation: e gets an animation object from
 * rippleIndicationFactory, passes it the interaction with the current size, rippleRadius, color,
 * alpha and onInvalidateRipple, and stores it in rippleAnimationState. Each draw recomputes size
 * and rippleRadius, then updates and draws the stored animation, skipping it when null.
 * onInvalidateRipple flips isPressedState, which the draw reads.
 */
package material.ripple

import a1.g2_2
import a1.m1_2
import a1.u0_2
import a1.y1_2
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.graphics.Color

class BoundedRippleInstance(
    private val bounded: Boolean,
    private val radius: Float,
    private val color: g2_2<Color>,
    private val rippleAlpha: g2_2<f_2>,
    private val rippleIndicationFactory: i_2
) : m_2(
    bounded,
    rippleAlpha
),
    m1_2 {
    private val rippleAnimationState: u0_2<l_2?> = y1_2.g(null)
    private val isPressedState: u0_2<Boolean> = y1_2.g(true)
    private var size: Long = p1.l_2.b.b()
    /**
     * -1 and the initial size are what e passes on if no draw has run yet, since only the draw
     * updates both.
     */
    private var rippleRadius: Int = -1

    private val onInvalidateRipple: () -> Unit = {
        setPressed(!isPressed())
    }

    override fun s1.c_2.b() {
        size = c()
        // A NaN radius means it is computed by h_2.a from bounded and the draw receiver's c();
        // otherwise the given radius goes through c0.
        rippleRadius = if (radius.isNaN()) {
            h_2.a(this, bounded, c()).roundToInt()
        } else {
            c0(radius)
        }
        val colorVal = color.value.w()
        val alpha = rippleAlpha.value.d()
        Y0()
        f(this, radius, colorVal)

        val canvas = J0().b()
        // isPressed is read on every draw; onInvalidateRipple toggles it.
        val rippleAnimation = if (isPressed()) {
            getRippleAnimation()
        } else {
            getRippleAnimation()
        }
        rippleAnimation?.apply {
            f(this@b.c(), rippleRadius, colorVal, alpha)
            draw(q1.c_2.c(canvas))
        }
    }

    override fun a() {
    }

    /**
     * c and d both hand this instance to rippleIndicationFactory.a.
     */
    override fun c() {
        disposeAnimation()
    }

    override fun d() {
        disposeAnimation()
    }

    override fun e(interaction: n0.p_2, scope: CoroutineScope) {
        // Replaces any earlier stored animation.
        val rippleAnimation = rippleIndicationFactory.b(this)
        rippleAnimation.run {
            b(
                interaction,
                bounded,
                size,
                rippleRadius,
                color.value.w(),
                rippleAlpha.value.d(),
                onInvalidateRipple
            )
        }
        setRippleAnimation(rippleAnimation)
    }

    override fun g(interaction: n0.p_2) {
        // No-op when no animation is stored.
        getRippleAnimation()?.e()
    }

    fun clearRippleAnimation() {
        setRippleAnimation(null)
    }

    private fun disposeAnimation() {
        rippleIndicationFactory.a(this)
    }

    private fun isPressed(): Boolean {
        return isPressedState.value
    }

    private fun getRippleAnimation(): l_2? {
        return rippleAnimationState.value
    }

    private fun setPressed(pressed: Boolean) {
        isPressedState.value = pressed
    }

    private fun setRippleAnimation(rippleAnimation: l_2?) {
        rippleAnimationState.value = rippleAnimation
    }
}
