/*
 * Forwards each item provider call to the provider the State holds at that moment, reading
 * delegate.value on every call instead of caching it, so a replaced provider is used from the next
 * call on.
 */
package ui.lazylist

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DelegatingItemProvider(
    private val delegate: State<LazyLayoutItemProvider>
) : LazyLayoutItemProvider {

    override val itemCount: Int
        get() = delegate.value.itemCount

    override fun getContentType(index: Int): Any? =
        delegate.value.getContentType(index)

    override val keyToIndexMap: Map<Any, Int>
        get() = delegate.value.keyToIndexMap

    override fun getKey(index: Int): Any =
        delegate.value.getKey(index)

    @Composable
    override fun Item(index: Int) {
        delegate.value.Item(index)
    }
}
