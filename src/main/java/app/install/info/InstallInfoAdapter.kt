package app.install.info

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

/**
 * One title and value row. Either text may be null, which shows as empty text.
 */
class InstallInfoAdapter() : ListItemModel() {

    private var titleText: String? = null
    private var valueText: String? = null
    lateinit var context: Context


    /**
     * Texts set after a bind show only on the next bind.
     */
    fun setTitleText(text: String?) {
        this.titleText = text
    }

    fun setValueText(text: String?) {
        this.valueText = text
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        // The context and holder are lateinit, so calling bind before createViewHolder throws
        // UninitializedPropertyAccessException.
        this.context = context
        installInfoHolder = InstallInfoHolder.create(context, parent)
        return installInfoHolder

    }

    /**
     * Display the title and value in the stored holder
     *
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindInstallInfo(installInfoHolder, context)

    }

    /**
     * Transfer the title and value texts to the view
     *
     * @param holder Holder in recyclerview for the data
     * @param context Context of the view
     */
    fun bindInstallInfo(holder: InstallInfoHolder, context: Context) {
        holder.title.text = titleText
        holder.value.text = valueText
    }

    lateinit var installInfoHolder: InstallInfoHolder

}
