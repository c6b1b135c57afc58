/*
 * Two links match only when both name and url are equal.
 */
package app.mapping

import app.tool.Link

fun Link.isSameDrameVo(drameVo: Link): Boolean {
    return this.name == drameVo.name && this.url == drameVo.url
}
