package q6;

import org.json.JSONObject;

import app.model2.ChartEntry;
import app.model2.MachineInfo;
import data.MachineMapResult;
import json.MachinePositionParser;
import r6.MachineListData;

/**
 * Reads the machine overview reply (the map's machines, json.MachinePositionParser) into the list's
 * machines: id, name and status.
 */
public class MachineListParser {

    public MachineListData parse(JSONObject jsonObject) {
        MachineListData data = new MachineListData();
        MachineMapResult overview = MachinePositionParser.parse(jsonObject);
        for (ChartEntry entry : overview.getVehicles()) {
            MachineInfo machine = new MachineInfo();
            machine.setId(entry.getId());
            machine.setName(entry.getLabel());
            machine.setStatus(entry.getMinValue());
            data.getMachines().add(machine);
        }
        return data;
    }
}
