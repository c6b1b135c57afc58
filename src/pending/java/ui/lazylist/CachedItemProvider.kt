/*
 * Shares one l_2 created through e_2.a from a lambda returning null.
 */
package ui.lazylist

import f2.e_2
import f2.l_2

private val cachedProvider: l_2<LazyScopeOwner?> = e_2.a {
    null as LazyScopeOwner?
}

fun getCachedProvider(): l_2<LazyScopeOwner?> {
    return cachedProvider
}
