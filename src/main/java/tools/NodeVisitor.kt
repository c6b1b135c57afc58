/*
 * Declares a set of visit callbacks, one per node kind, and each receives the
 * `ToolDetailPresenter` being walked. Some callbacks also take a payload: a `TelvoRo`, a `Link`, a
 * `String`, a `ParcelableImageItem`, or a root flag for declarations. Implementations choose what
 * each visit does; the interface imposes no call order.
 */
package tools

import app.machines3.ParcelableImageItem
import app.tool.Link
import app.tool.TelvoRo

interface NodeVisitor {
    fun visitBlock(tree: ToolDetailPresenter)
    fun visitBreak(tree: ToolDetailPresenter)
    fun visitIf(tree: ToolDetailPresenter, item: TelvoRo)
    fun visitJump(tree: ToolDetailPresenter)
    fun visitNew(tree: ToolDetailPresenter)
    fun visitRoot(tree: ToolDetailPresenter)
    fun visitZero(tree: ToolDetailPresenter)
    fun visitDeclaration(tree: ToolDetailPresenter, isRoot: Boolean)
    fun visitExpression(tree: ToolDetailPresenter)
    fun visitKey(tree: ToolDetailPresenter, item: Link)
    fun visitMethod(tree: ToolDetailPresenter)
    fun visitString(tree: ToolDetailPresenter, value: String)
    fun visitUnary(tree: ToolDetailPresenter)
    fun visitWhile(tree: ToolDetailPresenter)
    fun visitWith(tree: ToolDetailPresenter)
    fun visitXml(tree: ToolDetailPresenter, value: ParcelableImageItem)
    fun visitZone(tree: ToolDetailPresenter)
}
