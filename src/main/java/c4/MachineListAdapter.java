/*
 * A plain list adapter that draws each machine as a single line of text, using its name. It starts
 * with the machines held by the list data and can be given another list later.
 */
package c4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model2.MachineInfo;
import r6.MachineListData;

/** The machine list's rows: one machine name each. */
public class MachineListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setMachines replaces this reference, and the list view shows the change only after
     * notifyDataSetChanged.
     */
    private ArrayList<MachineInfo> machines;

    public MachineListAdapter(MachineListData data, Context context) {
        this.context = context;
        this.machines = data.getMachines();
    }

    public void setMachines(ArrayList<MachineInfo> machines) {
        this.machines = machines;
    }

    @Override
    public int getCount() {
        return machines.size();
    }

    @Override
    public Object getItem(int position) {
        return machines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the machines' own ids, so a tapped row gives its machine id directly.
        return machines.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new row only when there is
        // none.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(machines.get(position).getName());
        return convertView;
    }
}
