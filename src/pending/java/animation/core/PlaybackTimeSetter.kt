/*
 * Forwards each play time in nanoseconds to an animation until it reports finished.
 */
package animation.core

private class PlaybackTimeSetter(
    private val animation: Animation
) : (Long) -> Unit {
    override fun invoke(playTimeNanos: Long) {
        if (!animation.isFinished) {
            animation.setPlayTime(playTimeNanos / 1L)
        }
    }
}
