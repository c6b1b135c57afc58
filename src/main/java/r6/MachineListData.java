/*
 * MachineListParser fills this by adding each parsed machine to the list that getMachines returns.
 */
package r6;

import java.util.ArrayList;

import app.model2.MachineInfo;

/** The machines of the machine list. */
public class MachineListData {

    private ArrayList<MachineInfo> machines = new ArrayList<MachineInfo>();

    public ArrayList<MachineInfo> getMachines() {
        return machines;
    }

    public void setMachines(ArrayList<MachineInfo> machines) {
        this.machines = machines;
    }
}
