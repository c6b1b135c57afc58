/*
 * A list row model holding a title and five value strings that go into an
 * InstallDeviceInputsInfoHolder. The setters only store values, and the RecyclerView-facing bind
 * casts the holder and copies all six strings, so changes show on the next bind. createViewHolder
 * builds the holder and keeps it and the context in lateinit properties.
 */
package installdevice

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItemModel

class InstallDeviceInputsItem : ListItemModel() {

    lateinit var context: Context

    lateinit var albeRiaInputsInfoHolder: InstallDeviceInputsInfoHolder

    private var title: String? = null
    private var firstValue: String? = null
    private var secondValue: String? = null
    private var thirdValue: String? = null
    private var fourthValue: String? = null
    private var fifthValue: String? = null

    /**
     * Null is allowed; a null clears that view's text at bind.
     */
    fun setTitle(title: String?) {
        this.title = title
    }

    fun setFirstValue(firstValue: String?) {
        this.firstValue = firstValue
    }

    fun setSecondValue(secondValue: String?) {
        this.secondValue = secondValue
    }

    fun setThirdValue(thirdValue: String?) {
        this.thirdValue = thirdValue
    }

    fun setFourthValue(fourthValue: String?) {
        this.fourthValue = fourthValue
    }

    fun setFifthValue(fifthValue: String?) {
        this.fifthValue = fifthValue
    }

    fun bind(holder: InstallDeviceInputsInfoHolder, context: Context) {
        // All six fields are written every time, so a recycled holder keeps no text from an
        // earlier row.
        holder.titleText.text = title
        holder.firstValueText.text = firstValue
        holder.secondValueText.text = secondValue
        holder.thirdValueText.text = thirdValue
        holder.fourthValueText.text = fourthValue
        holder.fifthValueText.text = fifthValue
    }

    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        // The latest context and holder are stored. bind(holder, position) below draws into the
        // holder it is given.
        this.context = context
        albeRiaInputsInfoHolder = InstallDeviceInputsInfoHolder.create(context, parent)
        return albeRiaInputsInfoHolder
    }

    /**
     * Draws into the given holder, which must be an InstallDeviceInputsInfoHolder; position is ignored.
     */
    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type throws ClassCastException here.
        bind(holder as InstallDeviceInputsInfoHolder, holder.itemView.context)
    }
}
