/*
 * Compares old and new model lists for DiffUtil using only hash codes.
 */
package app.list.items

import androidx.recyclerview.widget.DiffUtil

internal class ModelDiffCallback(
    private val oldItems: List<ListItemModel>,
    private val newItems: List<ListItemModel>
) : DiffUtil.Callback() {

    /**
     * Identity and content share the hash test, so a model whose hash changes is reported as
     * removed and inserted, not as changed.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
            = areContentsTheSame(oldItemPosition, newItemPosition)

    // Items are considered equal when their hash codes match.
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        return oldItem.hashCode() == newItem.hashCode()
    }

    override fun getNewListSize(): Int = newItems.size

    override fun getOldListSize(): Int = oldItems.size

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Returns no payload, so no partial rebind is requested.
        return null
    }
}
