package app.machineimage

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * Smooth transition for machine images after loading them
 */
class RemoteFadeTransitionFactory : tq.e_2<Drawable> {
    override fun build(dataSource: xp.a_2, isFirstResource: Boolean): tq.d_2<Drawable>? {
        // Only images loaded from the remote source fade in, over 250 ms; others appear without a transition
        val duration = 250

        // A null result gives no transition for any non-remote source. isFirstResource is only
        // passed through.
        return if (dataSource != xp.a_2.REMOTE) {
            null
        } else {
            DrawableCrossFadeFactory.Builder(duration).build().build(dataSource, isFirstResource)
        }
    }
}
