/*
 * Called with the adapter and the item once a radio item becomes selected.
 */
package app.table.radio

interface OnItemSelectedListener {
    fun onItemSelected(adapter: RadioGroupAdapter, item: RadioGroupItem)
}
