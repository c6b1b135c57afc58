package app.todoslist

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonSubtype
import actionbutton.ActionButtonType
import adapters.categoryBackgroundColor
import adapters.categoryTextColor
import adapters.categoryTitle
import adapters.hasAnyReason
import adapters.hasMultiplePending
import adapters.hasPendingDrivers
import adapters.typeButtons
import app.format.NumberParser
import app.i18n.formatDate
import app.i18n.normalize
import app.machines3.ButtonsDirection
import app.machines3.ResolvingType
import app.model.TextStyle
import app.model.TextStyler
import app.separator.LineSeparatorHolder
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R
import spacing.SpaceViewHolder
import model.TodoItem
import app.ui.rounding.RoundingHelper
import app.ui.rounding.RoundingType
import loading.LoadingCellViewHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TodosListAdapter(
    private val context: Context,
    val listener: TodoActions?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    /**
     * Resolved through Koin because the class implements KoinComponent; inject() delegates lazily,
     * so the lookup happens on first use.
     */
    private val styler: TextStyler by inject()
    private var loading: Boolean = false
    /**
     * Source list; cells is always derived from it by rebuildCells and never edited independently
     * of it except through the mark methods' flag changes.
     */
    private var fleetTodos: List<TodoItem> = emptyList()
    /**
     * Backs every position: getItemCount, getItemViewType and onBindViewHolder all index into it,
     * so it must change only together with a matching notify call or a rebuild.
     */
    private var cells: MutableList<RecyclerItem> = mutableListOf()
    /**
     * Shared by every binding to give each cell's container the corners named by its roundingType.
     */
    private val borderHelper = RoundingHelper()

    /**
     * Regenerates every cell from the new list, including group headers and children.
     */
    fun setFleetTodos(value: List<TodoItem>) {
        fleetTodos = value
        rebuildCells()
    }

    /**
     * Guarded so that a repeated call while already loading does not rebuild the cell list again.
     */
    fun showLoading() {
        if (!loading) {
            loading = true
            rebuildCells()
        }
    }

    /**
     * Guarded like showLoading; only a real change of state drops the trailing loading cell.
     */
    fun hideLoading() {
        if (loading) {
            loading = false
            rebuildCells()
        }
    }

    fun markTodoSelected(quaraTix: TodoItem) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.resolved = true
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Clears resolved on matching cells so binding restores the button label instead of the
     * spinner, unless urgent is still set.
     */
    fun markTodoUnselectedState(quaraTix: TodoItem) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.resolved = false
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Sets expanded, which binding reads only for the extra button of an allowed cell with a
     * secondary title, and only when visible is false. Group headers open and close through
     * acknowledged instead.
     */
    fun markTodoExpanded(quaraTix: TodoItem) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.expanded = true
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Clears expanded on matching cells; the extra button shows its secondary title again unless
     * visible is set.
     */
    fun markTodoCollapsed(quaraTix: TodoItem) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.expanded = false
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Sets urgent, which takes precedence over resolved in binding and starts a countdown through
     * showCountdown. The timeout is stored in priority; binding passes the whole item to the
     * countdown and does not read priority itself.
     */
    fun markTodoPending(quaraTix: TodoItem, timeout: Int) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.urgent = true
                recyclerItem.quaraTix?.priority = timeout
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Clears visible, which stops binding from starting the secondary countdown on the extra
     * button.
     */
    fun markTodoUnresolved(quaraTix: TodoItem) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.visible = false
                notifyItemChanged(index)
            }
        }

    }

    /**
     * Clears urgent on matching cells, letting binding fall through to the resolved or default
     * state.
     */
    fun markTodoNotUrgent(quaraTix: TodoItem) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.urgent = false
                notifyItemChanged(index)
            }
        }

    }

    /**
     * Sets visible and stores the timeout in priority; for allowed cells with a secondary title,
     * binding then starts showSecondaryCountdown and blanks the extra button.
     */
    fun markTodoResolved(quaraTix: TodoItem, timeout: Int) {
        cells.forEachIndexed { index, recyclerItem ->
            if (recyclerItem.quaraTix?.subtitle == quaraTix.subtitle) {
                recyclerItem.quaraTix?.visible = true
                recyclerItem.quaraTix?.priority = timeout
                notifyItemChanged(index)
            }
        }
    }

    private fun rebuildCells() {
        cells = mutableListOf()
        // For an empty list this is -1, the loop never runs, and only the loading cell can be
        // added.
        val lastIndex = fleetTodos.size - 1
        fleetTodos.forEachIndexed { index, quaraTix ->
            val hasMultiplePending = quaraTix.hasMultiplePending()
            when {
                // acknowledged acts as the open or closed state of a group; the header tap handler
                // in onBindViewHolder flips it and rebuilds.
                hasMultiplePending && quaraTix.acknowledged -> {
                    val headerItem = RecyclerItem(ViewType.headerExpanded, quaraTix, RoundingType.top)
                    cells.add(headerItem)
                    quaraTix.subTodos.forEachIndexed { index, subTodo ->
                        val lineItem = RecyclerItem(ViewType.separatorLineCell)
                        val item = when {
                            subTodo.pending -> RecyclerItem(ViewType.resolvedEmbeddedCell, subTodo)
                            else -> RecyclerItem(ViewType.embeddedCell, subTodo)
                        }
                        // The header is top-rounded and only the last child is bottom-rounded, so
                        // a one-child group has a top header and a bottom child with no unrounded
                        // cells.
                        item.roundingType = when (index == quaraTix.subTodos.size - 1) {
                            true -> RoundingType.bottom
                            false -> RoundingType.no
                        }
                        // A separator line precedes each child, including the first, so the header
                        // is always followed by a line.
                        cells.addAll(listOf(lineItem, item))
                    }
                }

                hasMultiplePending -> {
                    val headerItem = RecyclerItem(ViewType.headerCollapsed, quaraTix, RoundingType.all)
                    cells.add(headerItem)
                }

                else -> {
                    val item = when {
                        quaraTix.pending -> RecyclerItem(ViewType.resolvedSeparateCell)
                        else -> RecyclerItem(ViewType.separateCell)
                    }
                    item.quaraTix = quaraTix
                    item.roundingType = RoundingType.all
                    cells.add(item)
                }
            }
            if (index < lastIndex) {
                cells.add(RecyclerItem(ViewType.spaceCell))
            }
        }
        when (loading) {
            true -> cells.add(RecyclerItem(ViewType.loadingCell))
            false -> {}
        }
    }

    /**
     * Fired by binding of the final cell; the adapter itself only forwards to onRefresh.
     */
    private fun onLoadMore() {
        listener?.onRefresh()
    }

    override fun getItemCount(): Int {
        return cells.size

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The integer value is turned back into a ViewType by ViewType.fromValue in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return cells[position].viewType.value
    }

    /**
     * With change animations off, the notifyItemChanged calls from the mark methods rebind in
     * place instead of cross-fading. If the animator is not a SimpleItemAnimator, nothing is
     * changed.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.run {
            supportsChangeAnimations = false
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fleetItem = cells[position]
        val quaraTix = fleetItem.quaraTix
        val viewType = fleetItem.viewType
        val borderColor = R.color.my_fleet_resolved_border_color
        // Resolved single cells get both the resolved background and border colors through the
        // rounding helper; a header tap goes to onShare.
        if (quaraTix != null && holder is SeparateHolder) {
            val containerLayout = holder.itemView
            borderHelper.applyRounding(
                containerLayout,
                fleetItem.roundingType,
                R.color.my_fleet_resolved_background_color,
                borderColor
            )
            holder.statusText.text = quaraTix.location
            holder.headerLayout.setOnClickListener { onPrimaryActionClick(quaraTix) }
        }

        // Here the rounding helper only shapes the container, while the inner content layout gets
        // the resolved colors, border width and corner radius through the styler.
        if (quaraTix != null && holder is ResolvedEmbeddedHolder) {
            val containerLayout = holder.itemView
            borderHelper.applyRounding(
                containerLayout,
                fleetItem.roundingType
            )
            styler.updateView(holder.contentLayout, R.color.my_fleet_resolved_background_color, borderColor, R.dimen.my_fleet_resolved_border_width, R.dimen.my_fleet_resolved_corner_radius)
            holder.statusText.text = quaraTix.location
            holder.headerLayout.setOnClickListener { onSecondaryActionClick(quaraTix) }
        }
        if (quaraTix != null && holder is TodoHolder) {
            val containerLayout = holder.itemView
            borderHelper.applyRounding(
                containerLayout,
                fleetItem.roundingType
            )
            // Stops any countdown left from this holder's previous binding before deciding whether
            // this item needs one.
            holder.cancelCountdown()
            // Supplies resolvingType, the button titles and the button direction that choose the
            // action layout further down.
            val typeButtons = quaraTix.resolvedType.typeButtons()

            if (!quaraTix.title.isNullOrEmpty()) {
                styler.updateTextView(holder.titleText, TextStyle.subtitle, quaraTix.title.orEmpty())
                holder.titleText.visibility = VISIBLE
            } else {
                holder.titleText.visibility = GONE
            }

            if (!quaraTix.message.isNullOrEmpty()) {
                styler.updateTextView(holder.messageTextView, TextStyle.text, quaraTix.message.orEmpty())
                holder.messageTextView.visibility = VISIBLE
            } else {
                holder.messageTextView.visibility = GONE
            }

            if (!quaraTix.warningMessage.isNullOrEmpty()) {
                styler.updateTextView(holder.footerText, TextStyle.text, quaraTix.warningMessage.orEmpty())
                holder.footerLayout.visibility = VISIBLE
            } else {
                holder.footerLayout.visibility = GONE
            }

            when {
                // The tag row is hidden only when there are neither categories nor a date.
                quaraTix.categories.isEmpty() && quaraTix.date == null -> holder.tagContainer.visibility = GONE
                else -> {
                    holder.tagContainer.visibility = VISIBLE
                    val tagsRules = mutableListOf<IntArray>()
                    val tags = mutableListOf<String>()

                    quaraTix.categories.forEach {
                        tags.add(it.categoryTitle())
                        (it.categoryBackgroundColor()).run {
                            // Each tag gets four colors; the third carries the category text color
                            // and the other three the category background color.
                            tagsRules.add(intArrayOf(this, this, it.categoryTextColor(), this))
                        }
                    }

                    // Formatted as two-digit day, two-digit month and four-digit year separated by
                    // slashes.
                    val date = quaraTix.date?.let { it.formatDate("dd/MM/yyyy") }
                    val dateSet = date != null
                    // The date is added after all categories and uses transparent colors with the
                    // standard text color, so it reads as plain text.
                    date?.let {
                        tags.add(it)
                        val color = ContextCompat.getColor(context, R.color.Transparent)
                        tagsRules.add(
                            intArrayOf(
                                color,
                                color,
                                ContextCompat.getColor(context, R.color.standard_text_color),
                                color
                            )
                        )
                    }
                    holder.tagContainer.setTags(tags, tagsRules)
                    when (dateSet) {
                        true -> {
                            // childCount - 1 is taken as the date tag because the date was added
                            // last; its horizontal padding is removed.
                            holder.tagContainer.getTagView(holder.tagContainer.childCount - 1).horizontalPadding =
                                0
                        }

                        false -> { /* NO ACTION */
                        }
                    }
                }
            }

            when (viewType) {
                // Headers show the number of children as the badge count and hide the message,
                // footer and bottom layouts that plain cells use.
                ViewType.headerCollapsed, ViewType.headerExpanded -> {
                    holder.countdownProgress.visibility = GONE
                    holder.badgeLayout.visibility = VISIBLE
                    holder.detailsLayout.visibility = VISIBLE
                    holder.dateText.text = NumberParser.formatInteger(quaraTix.subTodos.size)
                    holder.subtitleText.text = normalize("vehicles")
                    holder.messageTextView.visibility = GONE
                    holder.footerLayout.visibility = GONE
                    holder.bottomLayout.visibility = GONE
                    // A tap opens a collapsed header and closes an expanded one by setting
                    // acknowledged from the captured cell's type. A full rebuild and
                    // notifyDataSetChanged are needed because the cell count changes: a
                    // three-child group grows from one cell to seven.
                    val expand: () -> Unit = {
                        fleetItem.quaraTix?.acknowledged = (fleetItem.viewType == ViewType.headerCollapsed)
                        rebuildCells()
                        notifyDataSetChanged()
                    }

                    holder.headerLayout.setOnClickListener { expand() }
                    // Returning true consumes every event, including ACTION_DOWN, which the view
                    // must accept to receive ACTION_UP; taps on the tags then act like a header
                    // tap.
                    holder.tagContainer.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_UP -> expand()
                        }
                        true
                    }
                    when (viewType) {
                        ViewType.headerCollapsed -> {
                            // Collapsed headers show only the header row, with the icon at 90
                            // degrees; expanded ones use 270 degrees.
                            holder.iconImage.rotation = 90.0f
                            holder.progressLayout.visibility = GONE
                        }

                        else -> {
                            // Group Container
                            holder.tagContainer.visibility = GONE
                            holder.iconImage.rotation = 270.0f

                            // Actions Container
                            holder.primaryButton.text = normalize("my_fleet_close_all")
                            holder.primaryButton.typeface = Typeface.DEFAULT
                            holder.secondaryButton.text = normalize("my_fleet_close_all")
                            holder.secondaryButton.typeface = Typeface.DEFAULT
                            holder.actionButton.text = normalize("my_fleet_show_in_fleet")
                            holder.actionButton.typeface = Typeface.DEFAULT

                            ActionButtonStyler.styleButtonType(context, holder.primaryButton, ActionButtonType.neutral, ActionButtonSubtype.secondary)
                            ActionButtonStyler.styleButtonType(context, holder.actionButton, ActionButtonType.neutral, ActionButtonSubtype.secondary)
                            // The primary panel shows only for allowed types with no secondary
                            // title and pending drivers. It is hidden for every other non-null
                            // type; a null type leaves whatever visibility the holder already had.
                            when (typeButtons.resolvingType) {
                                ResolvingType.allowed -> {
                                    when (typeButtons.secondaryTitle.isNullOrEmpty()) {
                                        false -> {
                                            holder.primaryPanel.visibility = GONE
                                        }

                                        true -> {
                                            when (quaraTix.hasPendingDrivers()) {
                                                true -> holder.primaryPanel.visibility = VISIBLE
                                                false -> holder.primaryPanel.visibility = GONE
                                            }
                                        }
                                    }
                                }

                                ResolvingType.notAllowed, ResolvingType.allowedAdvanced -> {
                                    holder.primaryPanel.visibility = GONE
                                }

                                null -> { /* NO ACTION*/
                                }
                            }

                            // The action button depends only on hasAnyReason.
                            holder.actionButton.visibility = when (quaraTix.hasAnyReason()) {
                                true -> VISIBLE
                                false -> GONE
                            }

                            // Must follow the two assignments above: the progress row is hidden
                            // only when both the primary panel and the action button are gone.
                            when (holder.primaryPanel.visibility == GONE && holder.actionButton.visibility == GONE) {
                                true -> holder.progressLayout.visibility = GONE
                                false -> holder.progressLayout.visibility = VISIBLE
                            }
                            // Routes the primary tap to onOpen, the secondary tap to onComplete
                            // and the action tap to onArchive, through the private handlers below.
                            holder.primaryButton.setOnClickListener { onResolveClick(quaraTix) }
                            holder.secondaryButton.setOnClickListener { onEditClick(quaraTix) }
                            holder.actionButton.setOnClickListener { onShareClick(quaraTix) }
                            when {
                                // urgent wins over resolved: with both set, the countdown shows,
                                // the spinner stays hidden and the label is blank.
                                quaraTix.urgent -> {
                                    holder.secondaryText.text = normalize("undo")
                                    holder.showCountdown(quaraTix)
                                    holder.primaryProgress.visibility = GONE
                                    holder.primaryButton.text = ""

                                }

                                quaraTix.resolved -> {
                                    holder.primaryProgress.visibility = VISIBLE
                                    holder.primaryButton.text = ""
                                }

                                else -> {
                                    holder.primaryProgress.visibility = GONE
                                    holder.primaryButton.text = normalize("my_fleet_close_all")
                                }
                            }
                        }
                    }
                }

                // Plain cells hide the header details and progress row, style the footer as an
                // info box, and color the tertiary button positive and the extra button neutral.
                ViewType.separateCell, ViewType.embeddedCell -> {
                    holder.detailsLayout.visibility = GONE
                    holder.progressLayout.visibility = GONE
                    styler.updateView(holder.footerLayout, R.color.my_fleet_todo_info_background_color, null, null, R.dimen.tag_text_view_corner_radius)
                    ActionButtonStyler.styleButtonType(context, holder.tertiaryButton, ActionButtonType.positive)
                    ActionButtonStyler.styleButtonType(context, holder.extraButton, ActionButtonType.neutral)

                    val expand: () -> Unit = {
                        listener?.onSnooze(quaraTix)

                    }
                    holder.headerLayout.setOnClickListener { expand() }
                    holder.tagContainer.setOnTouchListener { _, event ->
                        when (event.action) {
                            MotionEvent.ACTION_UP -> expand()
                        }
                        true
                    }
                    when (typeButtons.resolvingType) {
                        // Allowed types show the tertiary button with the type title and follow
                        // the same urgent, then resolved, then default order as headers, with the
                        // countdown text set to the undo action.
                        ResolvingType.allowed -> {
                            holder.tertiaryButton.text = typeButtons.title
                            holder.badgeLayout.visibility = GONE
                            holder.countdownProgress.visibility = GONE
                            holder.bottomLayout.visibility = VISIBLE
                            holder.tertiaryPanel.visibility = VISIBLE

                            if (quaraTix.urgent) {
                                holder.countdownText.text = normalize("undo_action")
                                holder.showCountdown(quaraTix)
                                holder.tertiaryProgress.visibility = GONE
                                holder.tertiaryButton.text = ""

                            } else if (quaraTix.resolved) {
                                holder.tertiaryProgress.visibility = VISIBLE
                                holder.tertiaryButton.text = ""

                            } else {
                                holder.tertiaryProgress.visibility = GONE
                                holder.tertiaryButton.text = typeButtons.title
                            }
                            // Routes the tertiary tap to onDetails, the extra countdown tap to
                            // onDelete, the extra tap to onDismiss and the countdown tap to
                            // onUndo's listener method onEdit.
                            holder.tertiaryButton.setOnClickListener { onDismissClick(quaraTix) }
                            holder.extraCountdownButton.setOnClickListener { onDetailsClick(quaraTix) }
                            holder.extraButton.setOnClickListener { onToggleClick(quaraTix) }
                            holder.countdownButton.setOnClickListener { onUndoClick(quaraTix) }
                            when (typeButtons.secondaryTitle.isNullOrEmpty()) {
                                false -> {
                                    // A fully transparent ShapeDrawable with only one intrinsic
                                    // size works as a gap. SHOW_DIVIDER_MIDDLE places it only
                                    // between buttons, sized horizontally or vertically to match
                                    // the orientation.
                                    val divider = ShapeDrawable()
                                    divider.alpha = 0
                                    val orientation = when (typeButtons.buttonsDirection) {
                                        ButtonsDirection.horizontal -> {
                                            divider.intrinsicWidth = context.resources
                                                .getDimensionPixelSize(
                                                    R.dimen.info_action_button_horizontal_distance_between_buttons
                                                )
                                            LinearLayout.HORIZONTAL
                                        }

                                        else -> {
                                            divider.intrinsicHeight = context.resources
                                                .getDimensionPixelSize(
                                                    R.dimen.info_action_button_vertical_distance_between_buttons
                                                )
                                            LinearLayout.VERTICAL
                                        }
                                    }
                                    holder.bottomLayout.dividerDrawable = divider
                                    holder.bottomLayout.showDividers =
                                        LinearLayout.SHOW_DIVIDER_MIDDLE
                                    holder.bottomLayout.orientation = orientation

                                    when {
                                        // visible wins over expanded: the secondary countdown runs
                                        // and the extra button is blanked. With only expanded set,
                                        // the spinner shows instead.
                                        quaraTix.visible -> {
                                            holder.extraCountdownText.text = normalize("undo_action")
                                            holder.showSecondaryCountdown(quaraTix)
                                            holder.extraProgress.visibility = GONE
                                            holder.extraButton.text = ""

                                        }

                                        quaraTix.expanded -> {
                                            holder.extraProgress.visibility = VISIBLE
                                            holder.extraButton.text = ""
                                        }

                                        else -> {
                                            holder.extraProgress.visibility = GONE
                                            holder.extraButton.text = typeButtons.secondaryTitle
                                        }
                                    }
                                    holder.extraPanel.visibility = VISIBLE
                                }

                                // Without a secondary title the extra panel is hidden and the
                                // bottom layout keeps whatever divider settings it had.
                                true -> holder.extraPanel.visibility = GONE
                            }
                        }

                        // Advanced types show no action buttons; resolved items show the countdown
                        // progress in place of the badge, and the others show the badge with the
                        // icon unrotated.
                        ResolvingType.allowedAdvanced -> {
                            holder.bottomLayout.visibility = GONE
                            when {
                                quaraTix.resolved -> {
                                    holder.countdownProgress.visibility = VISIBLE
                                    holder.badgeLayout.visibility = GONE
                                }

                                else -> {
                                    holder.badgeLayout.visibility = VISIBLE
                                    holder.iconImage.rotation = 0.0f
                                    holder.countdownProgress.visibility = GONE
                                }
                            }
                        }

                        // Cells that cannot be resolved show neither badge, buttons nor countdown
                        // progress.
                        ResolvingType.notAllowed -> {
                            holder.badgeLayout.visibility = GONE
                            holder.bottomLayout.visibility = GONE
                            holder.countdownProgress.visibility = GONE
                        }

                        // A null resolving type leaves every action view as the holder already had
                        // it.
                        null -> { /* NO ACTION*/
                        }
                    }
                }

                else -> { /* NO ACTION */
                }
            }
        }

        // Every bind of the final cell, whatever its type, posts a refresh request, including
        // rebinds from notifyItemChanged or scrolling back to it. Posting to the main looper runs
        // the listener after the current bind pass instead of during it.
        when (position == cells.size - 1) {
            true -> Handler(Looper.getMainLooper()).post {
                onLoadMore()
            }

            false -> { /* NO ACTION */
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (ViewType.fromValue(viewType)) {
            ViewType.headerExpanded ->
                TodoHolder.create(context, parent)

            ViewType.headerCollapsed ->
                TodoHolder.create(context, parent)

            ViewType.separatorLineCell ->
                LineSeparatorHolder.create(context, parent)

            ViewType.spaceCell ->
                SpaceViewHolder.create(context, parent)

            ViewType.loadingCell ->
                LoadingCellViewHolder.create(context, parent)

            ViewType.separateCell ->
                TodoHolder.create(context, parent)

            ViewType.embeddedCell ->
                TodoHolder.create(context, parent)

            ViewType.resolvedSeparateCell ->
                SeparateHolder.create(context, parent)

            ViewType.resolvedEmbeddedCell ->
                ResolvedEmbeddedHolder.create(context, parent)

            else ->
                TicketGroupViewHolder.create(context, parent)
        }

    private fun onPrimaryActionClick(quaraTix: TodoItem) {
        listener?.onShare(quaraTix)
    }

    /**
     * Tapping the header of a resolved embedded cell also forwards to onShare.
     */
    private fun onSecondaryActionClick(quaraTix: TodoItem) {
        listener?.onShare(quaraTix)

    }

    /**
     * Tertiary button tap on an allowed cell; forwards to onDetails.
     */
    private fun onDismissClick(quaraTix: TodoItem) {
        listener?.onDetails(quaraTix)
    }

    /**
     * Extra button tap on an allowed cell with a secondary title; forwards to onDismiss.
     */
    private fun onToggleClick(quaraTix: TodoItem) {
        listener?.onDismiss(quaraTix)
    }

    /**
     * Extra countdown button tap; forwards to onDelete.
     */
    private fun onDetailsClick(quaraTix: TodoItem) {
        listener?.onDelete(quaraTix)
    }
    /**
     * Secondary button tap on an expanded header; forwards to onComplete.
     */
    private fun onEditClick(quaraTix: TodoItem) {
        listener?.onComplete(quaraTix)
    }
    /**
     * Countdown button tap on an allowed cell; forwards to onEdit.
     */
    private fun onUndoClick(quaraTix: TodoItem) {
        listener?.onEdit(quaraTix)
    }
    private fun onShareClick(quaraTix: TodoItem) {
        listener?.onArchive(quaraTix)
    }

    /**
     * Primary button tap on an expanded header; forwards to onOpen.
     */
    private fun onResolveClick(quaraTix: TodoItem) {
        listener?.onOpen(quaraTix)
    }

}
