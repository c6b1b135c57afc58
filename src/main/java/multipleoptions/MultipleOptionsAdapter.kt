/*
 * Flattens a list of expandable groups into rows for a RecyclerView: an optional description, then
 * each group's header, options, separators and spacers. Callers set the selectable flag,
 * description and groups, then call refresh(), which rebuilds the row list and redraws everything.
 * Binding picks a branch by holder type and fills each row from the item's value. Clicks change
 * the group or option objects in place and tell the listener. A header click also rebuilds the
 * rows.
 */
package multipleoptions

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.i18n.normalize
import app.list.items.CellStyles
import app.machines3.ExpandableGroup
import app.machines3.SelectableItem
import app.model.TextStyle
import app.model.TextStyler
import app.separator.LineSeparatorHolder
import ui.details.DetailsViewHolder
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R

import spacing.SpaceViewHolder

import app.ui.rounding.RoundingHelper
import app.ui.rounding.RoundingType

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import descriptioncell.DescriptionViewHolder

class MultipleOptionsAdapter(
    private val context: Context,
    private val listener: MultipleOptionsListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent
{
    // When false, applyRounding replaces every rounding type with RoundingType.no, so no row gets
    // rounded corners.
    private var selectable: Boolean = false
    // Read in two places: by rebuildItems, to decide whether to prepend the description rows, and
    // by the bind step, for the text itself.
    private var description: String? = null
    private val textFormatter: TextStyler by inject()

    // Not shown until refresh() is called, because setGroups does not rebuild the rows.
    private var groups: List<ExpandableGroup> = emptyList()
    // Row model behind getItemCount, getItemViewType and onBindViewHolder. rebuildItems replaces
    // it with a fresh list on each run.
    private var items: MutableList<MultipleOptionsItem> = ArrayList()

    private val roundingHelper = RoundingHelper()

    override fun getItemCount(): Int = items.size
    // An id is just the row position, so it follows position, not content. A row that moves down
    // one place gets a new id.
    override fun getItemId(position: Int) = position.toLong()
    override fun getItemViewType(position: Int) = items[position].viewType.value

    fun setSelectable(selectable: Boolean)
    {
        this.selectable = selectable
    }

    fun setDescription(description: String?)
    {
        this.description = description
    }

    // Only stores the list. Call refresh() afterwards to rebuild the rows and redraw them.
    fun setGroups(groups: List<ExpandableGroup>)
    {
        this.groups = groups
    }

    // The rebuild has to come before the notify, because RecyclerView reads the count and view
    // types from items when it redraws.
    fun refresh()
    {
        rebuildItems()
        notifyDataSetChanged()
    }

    // The holder type picks the branch. The description branch returns early. Every other branch
    // is a separate if, so a holder that fails the value check for its branch is left unbound.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        val item = items[position]

        //  Bind description
        if (holder is DescriptionViewHolder)
        {
            // Uses the description field as it is now, falling back to empty text when it is null.
            textFormatter.updateTextView(holder.descriptionTextView, TextStyle.text, description ?: "")
            holder.descriptionTextView.gravity = Gravity.CENTER_HORIZONTAL
            // With shadow false, only the cell style is applied and no corner rounding is done.
            applyRounding(holder.view, RoundingType.no, false)
            return
        }

        // Holds the ExpandableGroup for header rows and the SelectableItem for option rows. It is
        // null for rows built without a value.
        val anObject = item.value

        //  Bind group cell
        if (holder is GroupViewHolder && anObject is ExpandableGroup)
        {
            applyRounding(holder.view, item.roundingType, true)

            //  Text
            holder.titleView.text = anObject.title

            // Count
            if (anObject.summary.isNullOrEmpty())
            {
                holder.countView.visibility = View.GONE
            }
            else
            {
                holder.countView.text = anObject.summary
                holder.countView.visibility = View.VISIBLE
            }

            //  Arrow
            if (anObject.isExpanded)    holder.arrowView.rotation = 270.0f
            else                        holder.arrowView.rotation = 90.0f

            //  Loading
            if (anObject.isLoading())
            {
                holder.progressBar.visibility = View.VISIBLE
                holder.contentLayout.visibility = View.GONE
            }
            else
            {
                holder.progressBar.visibility = View.GONE
                holder.contentLayout.visibility = View.VISIBLE
            }

            //  Click
            holder.headerLayout.setOnClickListener {
                if (anObject.items == null && anObject.isExpanded.not())
                {
                    listener?.onGroupToggled(anObject)
                }
                else
                {
                    anObject.isExpanded = anObject.isExpanded.not()
                }

                rebuildItems()
                notifyDataSetChanged()
            }
        }

        //  Empty cell
        if (holder is DetailsViewHolder)
        {
            holder.valueView.text = "no_options".normalize()
            holder.valueView.gravity = Gravity.CENTER_HORIZONTAL
            holder.titleView.visibility = View.GONE
            holder.detailView.visibility = View.GONE
            holder.progressBar.visibility = View.GONE
            holder.disclosureContainer.visibility = View.GONE

            applyRounding(holder.rootView, item.roundingType, true)
        }

        //  Bind item cell
        if (holder is OptionViewHolder && anObject is SelectableItem)
        {
            applyRounding(holder.view, item.roundingType, true)

            //  Text
            holder.titleView.text = anObject.text

            //  Check icon
            if (anObject.isSelected)
            {
                holder.checkIcon.visibility = View.VISIBLE
                holder.titleView.setTypeface(null, Typeface.BOLD)
            }
            else
            {
                holder.checkIcon.visibility = View.INVISIBLE
                holder.titleView.setTypeface(null, Typeface.NORMAL)
            }

            //  Click
            holder.rowLayout.setOnClickListener {
                anObject.isSelected = anObject.isSelected.not()
                listener?.onOptionToggled(anObject)
                notifyDataSetChanged()
            }
        }

        //  Bind line separator
        if (holder is LineSeparatorHolder)
        {
            // Separators always get a flat style with no shadow.
            applyRounding(holder.rootView, RoundingType.no, false)
        }
    }

    // unspecified, and any code fromValue cannot map, falls through to the else branch.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        return when (ItemViewType.fromValue(viewType))
        {
            ItemViewType.headerCell             -> GroupViewHolder.create(context, parent)
            ItemViewType.cell                   -> OptionViewHolder.create(context, parent)
            ItemViewType.cellNoOptions          -> DetailsViewHolder.create(context, parent)
            ItemViewType.separatorLineCell      -> LineSeparatorHolder.create(context, parent)
            ItemViewType.spaceCell              -> SpaceViewHolder.create(context, parent)
            ItemViewType.descriptionCell        -> DescriptionViewHolder.create(context, parent)
            else                                -> TicketGroupViewHolder.create(context, parent)
        }
    }

    // Example: a description, then group A (collapsible, expanded, items a and b), then group B
    // (not collapsible, expanded, empty list). The rows are: description, space; header(top),
    // separator, a(no), separator, b(bottom); space; noOptions(all).
    private fun rebuildItems()
    {
        items = ArrayList()

        //  Description
        description?.let { desc ->
            if (desc.isNotEmpty())
            {
                items.add(MultipleOptionsItem(ItemViewType.descriptionCell))
                items.add(MultipleOptionsItem(ItemViewType.spaceCell))
            }
        }

        //  Groups
        groups.forEachIndexed { index, group ->
            //  Map items
            var mappedItems = ArrayList<MultipleOptionsItem>()

            //  Always add header cell for collapsible groups
            if (group.isCollapsible())
            {
                // Only collapsible groups get a header. A non-collapsible group that is not
                // expanded produces no rows at all, but a space row may still follow it.
                mappedItems.add(MultipleOptionsItem(ItemViewType.headerCell, group))
            }

            //  Map items of the section (if expanded)
            if (group.isExpanded)
            {
                // when compares by equality, so any empty list matches the emptyList branch, not
                // only the shared empty instance.
                when (val groupItems = group.items)
                {
                    //  No items available: add nothing
                    null -> { }

                    //  Create section with no option items
                    emptyList<SelectableItem>() ->
                    {
                        mappedItems.add(MultipleOptionsItem(ItemViewType.cellNoOptions))
                    }

                    //  Create section with option list
                    else ->
                    {
                        for (item in groupItems)
                        {
                            mappedItems.add(MultipleOptionsItem(ItemViewType.cell, item))
                        }
                    }
                }
            }

            //  Append mapped items to result
            if (mappedItems.any())
            {
                //  Apply rounding
                val roundedItems = ArrayList<MultipleOptionsItem>()

                // A lone row is rounded on all corners. In a longer block the first row is rounded
                // at the top, the last at the bottom, and the rows between are flat.
                when (mappedItems.size)
                {
                    //  Single
                    1 -> {
                        mappedItems[0].roundingType = RoundingType.all
                        roundedItems.addAll(mappedItems)
                    }

                    //  Multiple
                    else -> {
                        for ((roundingIndex, roundedItem) in mappedItems.withIndex())
                        {
                            roundedItem.roundingType = when
                            {
                                roundingIndex == 0                      -> RoundingType.top
                                roundingIndex == mappedItems.size - 1   -> RoundingType.bottom
                                else                                    -> RoundingType.no
                            }

                            roundedItems.add(roundedItem)
                            // Separators go only between rows. With 3 mapped rows, 2 separators
                            // are added, never one after the last row.
                            if (roundingIndex < mappedItems.size - 1) {
                                roundedItems.add(MultipleOptionsItem(ItemViewType.separatorLineCell))
                            }
                        }
                    }
                }

                items.addAll(roundedItems)
            }

            //  Add space cell between groups
            if (index < groups.size - 1)
            {
                items.add(MultipleOptionsItem(ItemViewType.spaceCell))
            }
        }
    }

    // The cell style is always applied. Corner rounding uses the helper only when shadow is true,
    // and it falls back to RoundingType.no unless the list is selectable.
    private fun applyRounding(view: View, rounding: RoundingType, shadow: Boolean)
    {
        CellStyles.applyStyle(context, view, selectable, true, shadow, false)

        if (shadow)
        {
            roundingHelper.applyRounding(view, if (selectable) rounding else RoundingType.no, R.color.White)
        }
    }
}
