/*
 * A stateless callback object whose invoke has no effect and returns Unit.
 */
package app.ticket.form

internal object EmptyCallback : Function0<Unit> {
  public override fun invoke() {
  }
}
