package app.machineimage

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.TransitionFactory
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.Transition

/**
 * Smooth transition for machine images after loading them
 */
class RemoteFadeTransitionFactory : TransitionFactory<Drawable> {
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable>? {
        // Only images loaded from the remote source fade in, over 250 ms; others appear without a transition
        val duration = 250

        // A null result gives no transition for any non-remote source. isFirstResource is only
        // passed through.
        return if (dataSource != DataSource.REMOTE) {
            null
        } else {
            DrawableCrossFadeFactory.Builder(duration).build().build(dataSource, isFirstResource)
        }
    }
}
