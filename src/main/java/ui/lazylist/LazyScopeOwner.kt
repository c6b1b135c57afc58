/*
 * Exposes a scope object that can be told to invalidate.
 */
package ui.lazylist

interface LazyScopeOwner {

    val scope: Scope2

    interface Scope2 {
        fun onInvalidate()
    }
}
