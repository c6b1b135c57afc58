/*
 * Holds the views of one to-do row and runs a one-second countdown on it. create inflates the
 * layout, and each child view is looked up once in the constructor. showCountdown and
 * showSecondaryCountdown both count the item's priority down to zero in place, updating tickers on
 * the main thread. Both store their coroutine in the same countdownJob, so starting either one
 * cancels the other. cancelCountdown ends either run, hides every countdown panel and re-enables
 * the three action buttons.
 */
package app.todoslist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.items.BaseViewHolder
import co.lujun.androidtagview.TagContainerLayout
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.robinhood.ticker.TickerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.TodoItem

class TodoHolder(
    view: View
) : BaseViewHolder(view) {

    companion object {

        fun create(
            context: Context,
            parent: ViewGroup
        ): TodoHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.my_fleet_todo_holder_layout, parent, false)
            return TodoHolder(view)
        }
    }

    val headerLayout = view.findViewById<LinearLayout>(ViewIds.headerLayout)
    val contentLayout = view.findViewById<LinearLayout>(ViewIds.contentLayout)

    val badgeLayout = view.findViewById<LinearLayout>(ViewIds.badgeLayout)
    val iconImage = view.findViewById<ImageView>(ViewIds.iconImage)

    val titleText = view.findViewById<TextView>(ViewIds.titleText)
    val messageTextView = view.findViewById<TextView>(ViewIds.messageTextView)

    val detailsLayout = view.findViewById<LinearLayout>(ViewIds.detailsLayout)
    val dateText = view.findViewById<TextView>(ViewIds.dateText)
    val subtitleText = view.findViewById<TextView>(ViewIds.subtitleText)
    val tagContainer = view.findViewById<TagContainerLayout>(ViewIds.tagContainer)

    val progressLayout = view.findViewById<LinearLayout>(ViewIds.progressLayout)

    val primaryPanel = view.findViewById<RelativeLayout>(ViewIds.primaryPanel)
    val primaryButton = view.findViewById<Button>(ViewIds.primaryButton)
    val primaryProgress = view.findViewById<ProgressBar>(ViewIds.primaryProgress)

    /**
     * Private, like countdownPanel and extraCountdownPanel, so only the countdown methods change
     * its visibility.
     */
    private val secondaryPanel = view.findViewById<RelativeLayout>(ViewIds.secondaryPanel)
    val secondaryButton = view.findViewById<Button>(ViewIds.secondaryButton)
    val secondaryText = view.findViewById<TextView>(ViewIds.secondaryText)
    val secondaryTicker = view.findViewById<TickerView>(ViewIds.secondaryTicker)

    val actionButton = view.findViewById<Button>(ViewIds.actionButton)
    val counterText = view.findViewById<TextView>(ViewIds.counterText)

    val footerLayout = view.findViewById<LinearLayout>(ViewIds.footerLayout)
    val footerText = view.findViewById<TextView>(ViewIds.footerText)

    val bottomLayout = view.findViewById<LinearLayout>(ViewIds.bottomLayout)

    val tertiaryPanel = view.findViewById<RelativeLayout>(ViewIds.tertiaryPanel)
    val tertiaryButton = view.findViewById<Button>(ViewIds.tertiaryButton)
    val tertiaryProgress = view.findViewById<ProgressBar>(ViewIds.tertiaryProgress)
    private val countdownPanel = view.findViewById<RelativeLayout>(ViewIds.countdownPanel)
    val countdownButton = view.findViewById<Button>(ViewIds.countdownButton)
    val countdownText = view.findViewById<TextView>(ViewIds.countdownText)
    val countdownTicker = view.findViewById<TickerView>(ViewIds.countdownTicker)
    val countdownProgress = view.findViewById<ProgressBar>(ViewIds.countdownProgress)

    val extraPanel = view.findViewById<RelativeLayout>(ViewIds.extraPanel)
    val extraButton = view.findViewById<Button>(ViewIds.extraButton)
    val extraProgress = view.findViewById<ProgressBar>(ViewIds.extraProgress)
    private val extraCountdownPanel = view.findViewById<RelativeLayout>(ViewIds.extraCountdownPanel)
    val extraCountdownButton = view.findViewById<Button>(ViewIds.extraCountdownButton)
    val extraCountdownText = view.findViewById<TextView>(ViewIds.extraCountdownText)
    val extraCountdownTicker = view.findViewById<TickerView>(ViewIds.extraCountdownTicker)

    // Countdown
    private val tickIntervalMs = 1000L
    private var countdownJob: Job? = null

    /**
     * Shows the countdown panel and secondary ticker and disables the primary, tertiary and extra
     * buttons. It then decrements quaraTix.priority once per tickIntervalMs. Example: priority 3
     * shows 3, then 2, 1 and 0 at one-second steps; at 0 the panels hide and the buttons
     * re-enable. The item itself is changed, so its priority is 0 afterwards.
     */
    fun showCountdown(quaraTix: TodoItem) {
        // Stopping any earlier job first keeps two coroutines from decrementing at once. This call
        // also hides the panels, which the next lines show again.
        cancelCountdown() // Cancel any existing countdown
        countdownTicker.setAnimationInterpolator(OvershootInterpolator());
        secondaryTicker.setAnimationInterpolator(OvershootInterpolator());
        // The initial value is set without animation; later ticks pass true so each change
        // animates.
        countdownTicker.setText(quaraTix.priority.toString(), false);
        secondaryTicker.setText(quaraTix.priority.toString(), false);
        countdownPanel.visibility = View.VISIBLE
        secondaryPanel.visibility = View.VISIBLE
        tertiaryButton.isEnabled = false
        extraButton.isEnabled = false
        primaryButton.isEnabled = false
        // With priority 0 or below there is nothing to count, so the panels just shown are hidden
        // again and the buttons re-enabled.
        if (quaraTix.priority <= 0) {
            cancelCountdown()
            return
        }
        // The wait runs on a background dispatcher. The loop re-reads priority on each pass, so it
        // stops once priority is 0.
        countdownJob = CoroutineScope(Dispatchers.Default).launch {
            while (quaraTix.priority > 0) {
                delay(tickIntervalMs)
                // The decrement and ticker updates switch to the main thread because Android views
                // may only be changed there.
                withContext(Dispatchers.Main) {
                    quaraTix.priority -= 1
                    countdownTicker.setText(quaraTix.priority.toString(), true);
                    secondaryTicker.setText(quaraTix.priority.toString(), true);
                    // Reaching zero ends the run through cancelCountdown, which cancels this same
                    // job and restores the panels and buttons.
                    if (quaraTix.priority <= 0) {
                        cancelCountdown()
                    }
                }
            }
        }
    }

    /**
     * Runs the same countdown on the extra countdown panel and ticker only, and leaves the
     * secondary panel hidden. It shares countdownJob, so calling it stops a running showCountdown,
     * and the reverse also holds.
     */
    fun showSecondaryCountdown(quaraTix: TodoItem) {
        cancelCountdown() // Cancel any existing countdown
        extraCountdownTicker.setAnimationInterpolator(OvershootInterpolator());
        extraCountdownTicker.setText(quaraTix.priority.toString(), false);
        extraCountdownPanel.visibility = View.VISIBLE
        tertiaryButton.isEnabled = false
        extraButton.isEnabled = false
        primaryButton.isEnabled = false
        if (quaraTix.priority <= 0) {
            cancelCountdown()
            return
        }
        countdownJob = CoroutineScope(Dispatchers.Default).launch {
            while (quaraTix.priority > 0) {
                delay(tickIntervalMs)
                withContext(Dispatchers.Main) {
                    quaraTix.priority -= 1
                    extraCountdownTicker.setText(quaraTix.priority.toString(), true);
                    if (quaraTix.priority <= 0) {
                        cancelCountdown()
                    }
                }
            }
        }
    }

    /**
     * Works with no job running, because the null job is skipped. The views are reset for both
     * variants whichever one was active.
     */
    fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
        countdownPanel.visibility = View.GONE
        extraCountdownPanel.visibility = View.GONE
        secondaryPanel.visibility = View.GONE
        tertiaryButton.isEnabled = true
        extraButton.isEnabled = true
        primaryButton.isEnabled = true
    }
}
