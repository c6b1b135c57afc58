/*
 * Caches moduleType's title and its toIconRes() result, the latter stored in count.
 */
package app.machines3

import app.fleet2.MenuItem2
import app.mapping.toIconRes
import app.mapping.toTitle

class ModuleItem(val moduleType: MenuItem2) {

    val title = moduleType.toTitle()
    val count = moduleType.toIconRes()
}
