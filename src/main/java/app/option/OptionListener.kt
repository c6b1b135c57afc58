/*
 * Receives each accepted row gesture from OptionAdapter, with the item's side afterwards.
 */
package app.option

internal interface OptionListener {
    fun onSideChanged(adapter: OptionAdapter, side: Side)
}
