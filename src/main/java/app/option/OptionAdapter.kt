/*
 * Drives one swipeable list row that shows either a left or a right state. createViewHolder
 * inflates the row, styles its fixed parts and attaches a gesture detector to the separator. Each
 * touch passes through handleTouch to GestureHandler, then to toggleIfEnabled and toggleSide,
 * which flip side, rebind and notify the listener. bind copies the text, icon and colour fields
 * into the stored holder and moves the motion layout to the end that matches side.
 */
package app.option

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.gesture.SwipeGestureListener

import app.list.items.ListItemModel

import app.model.TextStyler

import com.tortevio.vallevel.R

import org.koin.core.component.inject

internal class OptionAdapter(
    private val listener: OptionListener?
) : ListItemModel() {

    /**
     * inject is an extension on KoinComponent, so ListItemModel must be one for this to resolve.
     */
    private val styler: TextStyler by inject()

    /**
     * Both lateinit fields are set only in createViewHolder; reading context before then throws,
     * and bind guards only optionHolder.
     */
    lateinit var context: Context
    lateinit var optionHolder: OptionHolder

    internal var primaryText: String? = null
    internal var titleText: String = ""
    internal var subtitleText: String = ""

    internal var iconRes: Int? = null
    internal var badgeRes: Int? = null

    internal var leftColorRes: Int? = null
    internal var leftActionIconRes: Int? = null

    internal var rightColorRes: Int? = null
    internal var rightActionIconRes: Int? = null

    /**
     * Picks which colour, action text, action icon and motion end bind shows; starts at left.
     */
    internal var side = Side.left

    /**
     * When false, a gesture leaves side and the views unchanged; see toggleSide.
     */
    internal var animateOnSwap = true
    internal var toggleEnabled = true

    /**
     * With animateOnSwap false, side is not flipped and nothing is rebound, yet the listener is
     * still called with the unchanged side.
     */
    private fun toggleSide() {
        if (animateOnSwap) {
            side = if (side == Side.left) Side.right else Side.left
            bind()
        }
        listener?.onSideChanged(this, side)
    }

    /**
     * Every gesture passes through here, so with toggleEnabled false swipes and taps do nothing.
     */
    private fun toggleIfEnabled() {
        if (toggleEnabled) toggleSide()
    }

    internal fun bind() {
        // The holder exists only once createViewHolder has run
        if (!::optionHolder.isInitialized)
            return

        optionHolder.primaryText.text = primaryText
        optionHolder.titleView.text = titleText

        iconRes?.let {
            optionHolder.iconView.setImageResource(it)
            optionHolder.iconView.visibility = View.VISIBLE
        } ?: run {
            optionHolder.iconView.setImageDrawable(null)
            optionHolder.iconView.visibility = View.GONE
        }

        optionHolder.secondaryText.text = subtitleText

        badgeRes?.let {
            optionHolder.badgeIcon.setImageResource(it)
            optionHolder.badgeIcon.visibility = View.VISIBLE
        } ?: run {
            optionHolder.badgeIcon.setImageDrawable(null)
            optionHolder.badgeIcon.visibility = View.GONE
        }

        // The elvis applies to whichever branch the if picks: side right with rightColorRes null
        // falls back to R.color.secondary_background_color.
        val cardColorResource = if (side == Side.left) {
            leftColorRes
        } else {
            rightColorRes
        } ?: R.color.secondary_background_color

        // highlighted comes from ListItemModel; a highlighted row gets its colour through styler
        // with a corner radius, and any other row gets the plain colour set directly.
        if (highlighted) {

            styler.updateView(
                optionHolder.parentLayout,
                backgroundColorId = cardColorResource,
                cornerRadiusId = R.dimen.table_details_option_cell_container_corner_radius,
            )
        } else {
            optionHolder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, cardColorResource))
        }

        // Set on every bind, before the transition call below, so both directions run for 250 ms.
        optionHolder.motionLayout.setTransitionDuration(250)

        // Right shows subtitleText and the right icon at the motion layout's end state; left shows
        // titleText and the left icon at its start state.
        if (side == Side.right) {
            optionHolder.motionLayout.transitionToEnd()
            optionHolder.actionText.text = subtitleText

            rightActionIconRes?.let {
                optionHolder.actionIcon.setImageResource(it)
                optionHolder.actionIcon.visibility = View.VISIBLE
            } ?: run {
                optionHolder.actionIcon.setImageDrawable(null)
                optionHolder.actionIcon.visibility = View.GONE
            }
        } else {
            optionHolder.motionLayout.transitionToStart()
            optionHolder.actionText.text = titleText

            leftActionIconRes?.let {
                optionHolder.actionIcon.setImageResource(it)
                optionHolder.actionIcon.visibility = View.VISIBLE
            } ?: run {
                optionHolder.actionIcon.setImageDrawable(null)
                optionHolder.actionIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Must run before bind can touch any view, because it stores the context and optionHolder that
     * bind and handleTouch read.
     */
    override fun createViewHolder(
        context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
        optionHolder = OptionHolder.create(context, parent)

        // One detector per created holder, tied to this item, so its gestures toggle only this
        // item's side.
        val gestureHandler = GestureHandler(context, this)
        // Touches are read only on the separator; the Boolean returned tells the framework whether
        // the event was consumed.
        optionHolder.separator.setOnTouchListener { view, motionEvent ->
            handleTouch(
                gestureHandler,
                view,
                motionEvent
            )
        }

        // Styled once here, not in bind, because these backgrounds do not depend on side.
        styler.updateView(
            optionHolder.contentLayout,
            backgroundColorId = R.color.table_details_option_cell_container_background_color,
            cornerRadiusId = R.dimen.table_details_option_cell_container_corner_radius,
        )

        styler.updateView(
            optionHolder.actionButtonLayout,
            backgroundColorId = R.color.table_details_option_cell_action_button_background_color,
            cornerRadiusId = R.dimen.table_details_option_cell_action_button_corner_radius,
        )

        return optionHolder
    }

    /**
     * holder and position are ignored; bind writes to the optionHolder this item created.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bind()
    }

    /**
     * Filters swipes by the current side: with side left, a left swipe is ignored and a right
     * swipe toggles to right; with side right, only a left swipe toggles. A tap toggles in either
     * state.
     */
    class GestureHandler(
        context: Context,
        val adapter: OptionAdapter
    ) : SwipeGestureListener(context) {

        override fun onSwipeLeft() {
            if (adapter.side == Side.right) {
                onGestureEvent(adapter)
            }
        }

        override fun onSwipeRight() {
            if (adapter.side == Side.left) {
                onGestureEvent(adapter)
            }
        }

        override fun onTap() {
            onGestureEvent(adapter)
        }
    }

    companion object {
        /**
         * On ACTION_DOWN the row's parent is asked not to intercept, so the list does not take the
         * swipe; on ACTION_UP that request is lifted and performClick is called. Every non-null
         * event, moves included, then goes to gestureDetector, and its result is returned; a null
         * event returns false.
         */
        private fun handleTouch(
            gestureListener: GestureHandler,
            view: View?,
            event: MotionEvent?
        ): Boolean {
            return event?.let {
                when {
                    it.action == MotionEvent.ACTION_UP -> {
                        gestureListener.adapter.optionHolder.parentLayout.parent.requestDisallowInterceptTouchEvent(
                            false
                        )
                        view?.performClick()
                    }
                    it.action == MotionEvent.ACTION_DOWN -> {
                        gestureListener.adapter.optionHolder.parentLayout.parent.requestDisallowInterceptTouchEvent(
                            true
                        )
                    }
                }
                return gestureListener.gestureDetector.onTouchEvent(it)
            } ?: false
        }

        /**
         * Companion members can call the private toggleIfEnabled, so GestureHandler reaches the
         * toggle logic only through here.
         */
        private fun onGestureEvent(adapter: OptionAdapter) {
            adapter.toggleIfEnabled()
        }
    }
}
