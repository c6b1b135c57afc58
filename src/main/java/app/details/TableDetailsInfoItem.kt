/*
 * Models one title/value row of a details table and applies its text, margins and background to a
 * TableDetailsInfoHolder. createViewHolder or bind stores the holder and context, and bind then
 * calls bindInfo. bindInfo sets the title, chooses between the value and a placeholder, and
 * computes margins from the style flags. It then hands the container to a TextStyler that is
 * resolved lazily from Koin.
 */
package app.details

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel
import app.model.TextStyler
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

/**
 * A title/value row. context and infoHolder are set in createViewHolder and bind, and bindInfo does
 * nothing before that.
 */
class TableDetailsInfoItem : ListItemModel() {
    var showPlaceholder = false
    var useSecondaryStyle = false
    var hasAdditionalBottomMargin = false
    lateinit var context: Context
    lateinit var infoHolder: TableDetailsInfoHolder
    var titleText: String? = null
    var valueText: String? = null
    /**
     * Resolved on the first bindInfo: a scoped component takes the styler from its own scope,
     * otherwise it comes from the global Koin instance.
     */
    private val helperLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get<TextStyler>()
        } else {
            component.getKoin().get<TextStyler>()
        }
    }
    private var placeholderText: String = "-"

  init {
    enabled = false
    dividerVisible = false
    paddingEnabled = false

    visible = false
  }

    private fun resolveHelper(): TextStyler {
        return helperLazy.value
    }

    fun bindInfo() {
        if(!::infoHolder.isInitialized) return

        val titleTv = infoHolder.titleView
        titleTv.text = titleText ?: ""

        val valueText = this.valueText
        // A null or empty value falls back to placeholderText when showPlaceholder is set, and to
        // an empty string otherwise, so a reused holder never keeps the previous row's value.
        if(valueText != null && valueText.isNotEmpty())
        {
            infoHolder.valueView.text = valueText
        }else{
            val placeholder = if(showPlaceholder) placeholderText else ""
            infoHolder.valueView.text = placeholder
        }

        val paddingTop: Int
        val paddingBottom: Int
        val backgroundRes: Int
        if(useSecondaryStyle){
            paddingBottom = context.resources.getDimension(R.dimen.table_details_info_cell_secondary_vertical_margin).toInt()
            paddingTop = paddingBottom
            backgroundRes = R.color.BackgroundLightGrayColor
        }else{
            paddingTop = context.resources.getDimension(R.dimen.table_details_info_cell_primary_vertical_margin).toInt()
            paddingBottom = paddingTop
            backgroundRes = R.color.primary_background_color
        }

        // With hasAdditionalBottomMargin, the bottom margin is the vertical margin plus the extra
        // margin, e.g. 8 + 16 = 24 px, while the top margin stays at 8.
        val containerPadding = if(hasAdditionalBottomMargin){
            paddingBottom + context.resources.getDimension(R.dimen.table_details_info_cell_additional_bottom_margin).toInt()
        }else{
            paddingBottom
        }

        val paddingHorizontal = context.resources.getDimension(R.dimen.table_details_cell_advanced_horizontal_margin).toInt()

      // Fresh params replace the container's params on each bind, so margins from an earlier style
      // do not linger.
      val infoParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      )
      infoParams.setMargins(paddingHorizontal, paddingTop, paddingHorizontal, containerPadding)
      infoHolder.containerLayout.layoutParams = infoParams

        val helper = resolveHelper()
        helper.updateView(infoHolder.containerLayout, backgroundRes, cornerRadiusId = R.dimen.table_details_info_cell_corner_radius)
    }

  override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
    // Ignores position and binds the holder passed in.
    infoHolder = holder as TableDetailsInfoHolder
    context = holder.itemView.context
    bindInfo()
  }

  /**
   * Stores the context and holder here too, so bindInfo has them even before bind is called.
   */
  override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context = context
      infoHolder = TableDetailsInfoHolder.create(context, parent)
        return infoHolder
    }
}
