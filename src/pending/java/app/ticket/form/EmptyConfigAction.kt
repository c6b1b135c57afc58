/*
 * A do-nothing (Disposable) -> Unit that neither keeps nor disposes the content passed in.
 */
package app.ticket.form

import app.common.Disposable

internal object EmptyConfigAction : Function1<Disposable, Unit> {
  public override fun invoke(loadedContent: Disposable) {
  }
}
