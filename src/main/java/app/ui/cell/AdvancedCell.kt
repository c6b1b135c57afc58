/*
 * Describes one list row: callers fill the public fields, and the cell builds its own
 * TableDetailsViewHolder in createViewHolder, keeping that holder and the Context on itself. bind
 * ignores its arguments and calls bindAll, which runs each section binder against the stored
 * holder in a fixed order. Each binder shows or hides its views based on whether its field is null
 * or empty. Row taps go through onCellClick, which passes the cell to the listener only when
 * clickable is true. createViewHolder must run before any binding has an effect.
 */
package app.ui.cell

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import app.machines3.TagItem
import com.tortevio.vallevel.R
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.TransitionFactory
import com.bumptech.glide.Glide

class AdvancedCell(
    private val listener: CellClickListener?
): ListItemModel() {

    /**
     * A null or empty value hides the matching view; the color fields hold color resource ids
     * resolved through ContextCompat, not color ints.
     */
    var imageResId: Int? = null
    var imageModel: Any? = null
    var transition: TransitionFactory<Drawable>? = null
    var titleText: String? = null
    var titleColor: Int? = null
    var badgeText: String? = null
    var badgeColor: Int? = null
    var valueText: String? = null
    var valueColor: Int? = null
    var segments: List<TagItem> = emptyList()
    var captionText: String? = null
    var captionColor: Int? = null
    var iconResId: Int? = null
    var clickable: Boolean = false
    var showDisclosure: Boolean = false

    /**
     * Set in createViewHolder and used by every color lookup and by the Glide request.
     */
    lateinit var context: Context
    /**
     * Holder from the latest createViewHolder call; while it is null, bindAll does nothing.
     */
    private var cellHolder: TableDetailsViewHolder? = null

    /**
     * Refreshes every section from the current field values, so set the fields first and then call
     * this.
     */
    fun bindAll() {
        cellHolder?.apply {
            bindImage()
            bindTitle()
            bindBadge()
            bindValue()
            bindCaption()
            bindDisclosure()
            bindTags()
        }
    }

    /**
     * Only imageResId decides whether the photo area shows: it is set at once and reused as the
     * placeholder while imageModel loads centre-cropped, so an imageModel without imageResId is
     * never loaded.
     */
    private fun TableDetailsViewHolder.bindImage() {
        imageResId?.let { resId ->
            photoImageView.setImageResource(resId)

            var requestBuilder = Glide.with(context).load(imageModel)
            // The transition is added only when one was supplied.
            transition?.let {
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.with(it))
            }
            requestBuilder
                .apply(RequestOptions().placeholder(resId).centerCrop())
                .into(photoImageView)
            photoContainerLayout.visibility = View.VISIBLE
        } ?: run {
            photoContainerLayout.visibility = View.GONE
        }
    }

    private fun TableDetailsViewHolder.bindTitle() {
        this.titleTextView.apply {
            // The color is applied even when the view is hidden, falling back to the editable info
            // color resource.
            if (this@AdvancedCell.titleText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                text = this@AdvancedCell.titleText
                this.visibility = View.VISIBLE
            }
            setTextColor(
                ContextCompat.getColor(
                    this@AdvancedCell.context,
                    this@AdvancedCell.titleColor ?: R.color.info_value_text_view_editable_color
                )
            )
        }
    }

    /**
     * Badge text is shown in valueTextView, with primary_color as the default color.
     */
    private fun TableDetailsViewHolder.bindBadge() {
        this.valueTextView.apply {
            if (this@AdvancedCell.badgeText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                text = this@AdvancedCell.badgeText
                this.visibility = View.VISIBLE
            }
            setTextColor(
                ContextCompat.getColor(
                    this@AdvancedCell.context,
                    this@AdvancedCell.badgeColor ?: R.color.primary_color
                )
            )
        }
    }

    /**
     * The value text is shown in descriptionTextView.
     */
    private fun TableDetailsViewHolder.bindValue() {
        this.descriptionTextView.apply {
            if (this@AdvancedCell.valueText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                text = this@AdvancedCell.valueText
                this.visibility = View.VISIBLE
            }
            setTextColor(
                ContextCompat.getColor(
                    this@AdvancedCell.context,
                    this@AdvancedCell.valueColor ?: R.color.info_value_text_view_editable_color
                )
            )
        }
    }

    private fun TableDetailsViewHolder.bindCaption() {
        infoTextView.apply {
            if (this@AdvancedCell.captionText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                text = this@AdvancedCell.captionText
                visibility = View.VISIBLE
            }
            setTextColor(
                ContextCompat.getColor(
                    this@AdvancedCell.context,
                    this@AdvancedCell.captionColor
                        ?: R.color.info_value_text_view_editable_color
                )
            )
        }

        // The icon is independent of the caption text; a null id hides only the icon.
        iconResId?.let {
            infoImageView.setImageResource(it)
            infoImageView.visibility = View.VISIBLE
        } ?: run {
            infoImageView.visibility = View.GONE
        }

        // The container shows when either child is visible; for example, an empty captionText and
        // a null iconResId hide it entirely.
        infoContainerLayout.apply {
            if (infoTextView.visibility == View.VISIBLE || infoImageView.visibility == View.VISIBLE) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

    }

    private fun TableDetailsViewHolder.bindDisclosure() {
        // The dark icon is chosen when the inherited highlighted flag is set.
        if (this@AdvancedCell.showDisclosure) {

            if (this@AdvancedCell.highlighted) {
                disclosureImageView.setImageResource(R.drawable.icon_disclosure_standard_dark)
            } else {
                disclosureImageView.setImageResource(R.drawable.icon_disclosure_standard)
            }

            disclosureImageViewContainerLayout.visibility = View.VISIBLE
        } else {
            disclosureImageViewContainerLayout.visibility = View.GONE
        }
    }

    private fun TableDetailsViewHolder.bindTags() {
        if (this@AdvancedCell.segments.isNotEmpty()) {
            val tagsTitles = mutableListOf<CharSequence>()
            val tagsColors = mutableListOf<IntArray>()
            for (item in this@AdvancedCell.segments) {
                // Segments with an empty title are skipped, so no color entry is added for them
                // either.
                if (item.title.isNotEmpty())  {
                    tagsTitles.add(item.title)

                    val backgroundColorValue = ContextCompat.getColor(
                        this@AdvancedCell.context,
                        item.backgroundColorId
                    )
                    val textColorValue = ContextCompat.getColor(
                        this@AdvancedCell.context,
                        item.titleColorId
                    )

                    // Each kept tag gets four colors: the background repeated, with the text color
                    // in the third slot, matching tagsTitles index for index.
                    tagsColors.add(
                        intArrayOf(
                            backgroundColorValue,
                            backgroundColorValue,
                            textColorValue,
                            backgroundColorValue
                        )
                    )
                }
            }
            // If every segment had an empty title, empty lists are passed and the view still
            // becomes visible.
            this.tagsListView.setTags(tagsTitles, tagsColors)
            this.tagsListView.visibility = View.VISIBLE
        } else {
            this.tagsListView.visibility = View.GONE
        }
    }

    private fun onCellClick(view: View) {
        // Taps are dropped unless clickable is true; a null listener also drops them.
        if (!this.clickable) {
            return
        }
        this.listener?.onCellClicked(this)
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        // Context and holder are stored on the model, so a later createViewHolder replaces the
        // holder that bindAll updates.
        this.context = context
        cellHolder = TableDetailsViewHolder.Factory.create(context, parent)
        cellHolder!!.parentLayout.setOnClickListener { onCellClick(it) }
        return cellHolder!!
    }

    /**
     * The holder and position passed in are not used; the stored holder is bound instead.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindAll()
    }

}
