package ui.lazylist

interface LazyItemsProvider<T> {
    /**
     * The total number of items
     */
    val itemCount: Int

    /**
     * Returns the interval for the given index.
     */
    operator fun get(index: Int): Interval<T>

    fun addItems(startIndex: Int, size: Int, inBlock: (Interval<T>) -> Unit)

    /**
     * An interval covers startIndex up to startIndex + size - 1; for example, start 10 with size 5
     * covers 10 to 14.
     */
    class Interval<out T>(
        /**
         * Start index of the interval data.
         */
        val startIndex: Int,
        /**
         * Number of items provided by this interval.
         */
        val size: Int,
        /**
         * The data of this interval.
         */
        val content: T
    ) {
        // A negative start or a size of zero or less throws IllegalArgumentException, so an empty
        // interval can never be built.
        init {
            require(startIndex >= 0) { "startIndex should be >= 0, but was $startIndex" }
            require(size > 0) { "size should be >0, but was $size" }
        }
    }
}
