package delegate

/** Told the height of a LockableScrollView after each of its layout passes. */
interface LockableScrollViewDelegate {
    fun onLayoutHeight(height: Int)
}
