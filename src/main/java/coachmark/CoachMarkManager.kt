/*
 * Presents a coach mark over a host screen: a dimmed overlay with a rounded hole over the
 * highlight, a BlurView layer over the data container, and the hint texts and arrow on top. attach
 * must run first; it puts a hidden BlurView into the data container and a full-size root layout
 * into the presenting view. show then moves highlightLayout out of its container into the blur
 * layer, fades in the overlay, reveals the blur once the fade ends and builds a CoachMarkView.
 * dismiss fades both out and, when the overlay fade ends, returns highlightLayout to its
 * container, detaches the added layers and notifies the listener.
 */
package coachmark

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import geometry.DisplayMetricsUtils
import com.tortevio.vallevel.R

class CoachMarkManager(private val context: Context) {
    var listener: CoachMarkListener? = null
    /**
     * Last config passed to show; it stays null until then, so a dismiss before any show reports
     * null to the listener.
     */
    var config: CoachMarkConfig? = null
        private set

    private val rootLayout: RelativeLayout = RelativeLayout(context)
    private var blurView: BlurView? = null
    private var blurContent: RelativeLayout? = null
    /**
     * A new instance is made on each attach, so the fades in show and dismiss act on the overlay
     * from the latest attach.
     */
    private var highlightView: OverlayView = OverlayView(context)
    private var coachMarkLayout: RelativeLayout? = null
    private var coachMarkView: CoachMarkView? = null
    private var presentingView: ViewGroup? = null
    private var presentingViewDataContainer: ViewGroup? = null
    private var highlightLayout: ViewGroup? = null
    private var highlightLayoutContainer: ViewGroup? = null

    /**
     * Shared by the overlay fade-in in show and the overlay fade-out in dismiss, in milliseconds.
     */
    private val animationDuration: Long = 300

    fun attach(
        presentingView: ViewGroup,
        presentingViewDataContainer: ViewGroup,
        highlightLayout: ViewGroup,
        highlightLayoutContainer: ViewGroup
    ) {
        // Each layer is detached from its previous parent before being re-added, because a view
        // that already has a parent cannot be added to another; a second attach therefore moves
        // the layers instead of throwing.
        rootLayout.removeView(highlightView)
        this.presentingView?.removeView(rootLayout)
        blurView?.removeView(blurContent)
        this.presentingViewDataContainer?.removeView(blurView)

        this.presentingView = presentingView
        this.highlightLayout = highlightLayout
        this.highlightLayoutContainer = highlightLayoutContainer

        // The BlurView and blurContent are created once and reused by every later attach.
        if (blurView == null) {
            blurView = BlurView(context)
            blurView?.let {
                it.clipChildren = false
                it.clipToPadding = false
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
                it.layoutParams = layoutParams
            }
        }
        // The chained blur setup reruns only when the data container differs from the previous one.
        if (this.presentingViewDataContainer != presentingViewDataContainer) {
            this.presentingViewDataContainer = presentingViewDataContainer
            blurView?.setupWith(presentingViewDataContainer)
                ?.setFrameClearDrawable(presentingViewDataContainer.background)
                ?.setBlurAlgorithm(RenderScriptBlur(context))
                ?.setBlurRadius(2.0f)
                ?.setBlurAutoUpdate(true)
                ?.setHasFixedTransformationMatrix(true)
        }
        // Stays hidden until the overlay fade-in started by show has finished.
        blurView?.visibility = View.GONE
        this.presentingViewDataContainer?.addView(blurView)

        if (blurContent == null) {
            blurContent = RelativeLayout(context)
            blurContent?.let {
                it.clipChildren = false
                it.clipToPadding = false
                it.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            }
        }
        blurView?.addView(blurContent)

        rootLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.Transparent))
        // Added last, so the root layout sits above the presenting view's existing children and
        // receives their taps first.
        this.presentingView?.addView(rootLayout)

        highlightView = OverlayView(context)
        highlightView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Starts fully transparent so that show can fade it in.
        highlightView.alpha = 0.0f
        rootLayout.addView(highlightView)

        installDismissListener()
    }

    private fun installDismissListener() {
        // Any tap on the full-size root layout that no child view consumes starts dismiss.
        rootLayout.setOnClickListener { dismiss() }
    }

    private fun onTap() {
        dismiss()
    }

    fun dismiss() {
        // All cleanup waits for the end of the overlay fade-out, so the views stay attached while
        // they animate.
        var dismissAnimator = object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // highlightLayout is re-added only when it is not already in its container, so a
                // dismiss without a prior show does not add a child that already has that parent;
                // its params are rebuilt as RelativeLayout params with zero margins before it goes
                // back.
                highlightLayout?.takeIf { it.parent != highlightLayoutContainer }?.let { layout ->
                    val layoutParams = RelativeLayout.LayoutParams(layout.layoutParams)
                    layoutParams.setMargins(0, 0, 0, 0)
                    layout.layoutParams = layoutParams

                    blurContent?.removeView(highlightLayout)
                    highlightLayoutContainer?.addView(highlightLayout)
                }

                blurView?.visibility = View.GONE
                // This also removes blurContent, which the next attach adds back into the
                // BlurView.
                blurView?.removeAllViews()
                presentingViewDataContainer?.removeView(blurView)

                rootLayout.removeAllViews()
                presentingView?.removeView(rootLayout)

                // Runs after every added view is detached; config is the one from the latest show,
                // or null if show never ran.
                listener?.onDismiss(config)
            }
        }

        coachMarkView?.fadeOut()
        highlightView.animate()
            .alpha(0.0f)
            .setDuration(animationDuration)
            .setListener(dismissAnimator)
    }

    fun show(config: CoachMarkConfig, activity: Activity) {
        this.config = config

        // Without a prior attach, both this block and the presentingView block below are skipped,
        // and only the overlay fade runs.
        highlightLayoutContainer?.let {
            it.removeView(highlightLayout)

            // blurContent is sized from the container's measured width and height, so the
            // container must already be measured; the four edges of the rect from getViewRect
            // become its margins, replacing the RelativeLayout params set in attach.
            val viewRect = DisplayMetricsUtils.getViewRect(activity, it)
            val layoutParams = FrameLayout.LayoutParams(it.measuredWidth, it.measuredHeight)
            layoutParams.setMargins(viewRect.left.toInt(), viewRect.top.toInt(), viewRect.right.toInt(), viewRect.bottom.toInt())

            blurContent?.layoutParams = layoutParams
            blurContent?.removeAllViews()
            blurContent?.addView(highlightLayout)
        }

        // The blur becomes visible only once the overlay reaches full opacity.
        highlightView.animate()
            .alpha(1.0f)
            .setDuration(animationDuration)
            .setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    blurView?.visibility = View.VISIBLE
                }
            })

        presentingView?.let {
            val viewRect = DisplayMetricsUtils.getViewRect(activity, it)

            // The presenting view's rect goes to CoachMarkView, which uses its height to place a
            // top-placed arrow.
            showCoachMark(config, viewRect)
        }
    }

    private fun showCoachMark(config: CoachMarkConfig, presentingViewRect: RectF) {
        // The previous coach mark layout is removed first, so a repeated show replaces the hint
        // instead of stacking a second one.
        rootLayout.removeView(coachMarkLayout)

        coachMarkView = CoachMarkView(context, config, presentingViewRect)

        coachMarkLayout = coachMarkView?.build()
        rootLayout.addView(coachMarkLayout)

        // Cuts the overlay's hole over config.highlightFrame with the configured radius.
        highlightView.highlight(config.highlightFrame, config.highlightCornerRadius)

        // The close button goes through onTap, so it takes the same dismiss path as a tap on the
        // root layout.
        coachMarkView?.let { coachMark ->
            coachMark.setCloseListener { onTap() }
            coachMark.fadeIn()
        }
    }
}
