/*
 * A shared () -> Unit that returns at once, usable wherever a callback is required.
 */
package app.ticket.form

internal object NoOpCallback : Function0<Unit> {
  public override fun invoke() {
  }
}
