/*
 * Wraps one FleetMachine as a list item. createViewHolder inflates the holder and stores it
 * together with the context. bind then fills that stored holder through FleetMachineBinder, with
 * details shown and every other option off. createViewHolder must run before bind, because bind
 * reads both lateinit fields.
 */
package app.fleet

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import machines.FleetMachine
import app.list.items.ListItemModel

class FleetMachineAdapter : ListItemModel() {
    var machineData : FleetMachine = FleetMachine()
    lateinit var valraLioMachineViewHolder : FleetMachineViewHolder
    lateinit var context : Context


    fun bindMachine(){
        FleetMachineBinder.bind(context,valraLioMachineViewHolder, machineData,false,true,false,false,false)
    }


    //////////////////////
    // ListItem members
    /////////////////////


    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder and position passed in are ignored; the holder stored by createViewHolder is
        // bound instead.
        bindMachine()
    }


    override fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ): RecyclerView.ViewHolder {
        this.context=context
        this.valraLioMachineViewHolder = FleetMachineViewHolder.create(
            context, parent
        )

        return valraLioMachineViewHolder
    }
}
