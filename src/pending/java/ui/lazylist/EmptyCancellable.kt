/*
 * A single shared r_2.a_2 whose cancel call has no effect.
 */
package ui.lazylist

import ui.lazylist.r_2

internal object EmptyCancellable : r_2.a_2 {
    override fun cancel() {
    }
}
