/*
 * Moves domain objects between Intents as JSON strings stored under fixed extra keys, using Gson
 * on both sides. Each put method serialises a value with a new Gson instance and stores it as a
 * String extra. The matching get method reads the same key and deserialises it to the expected
 * class, so each pair must keep its key and type in step.
 */
package device.info

import android.content.Intent
import app.device.Device
import app.fleet2.SensorValue
import app.machine.FleetMachine
import app.tool.Tool
import com.google.gson.Gson

class IntentExtras
{
    companion object IntentExtrasAccessor
    {
        fun getDevice(data: Intent): Device
        {
            return Gson().fromJson<Device>(data.getStringExtra("DeviceKey"), Device::class.java)
        }

        fun getMachine(data: Intent): FleetMachine
        {
            return Gson().fromJson<FleetMachine>(data.getStringExtra("MachineKey"), FleetMachine::class.java)
        }

        fun getMapType(data: Intent): Int
        {
            return Gson().fromJson<Int>(data.getStringExtra("MapTypeKey"), Int::class.java)
        }

        fun getSensor(data: Intent): SensorValue
        {
            return Gson().fromJson<SensorValue>(data.getStringExtra("MachineSensorKey"), SensorValue::class.java)
        }

        fun getTool(data: Intent): Tool
        {
            return Gson().fromJson<Tool>(data.getStringExtra("ToolKey"), Tool::class.java)
        }

        fun putDevice(data: Intent, device: Device)
        {
            data.putExtra("DeviceKey", Gson().toJson(device))
        }

        fun putMachine(data: Intent, machine: FleetMachine)
        {
            data.putExtra("MachineKey", Gson().toJson(machine))
        }

        // The Int is stored as its JSON text, so 3 becomes "3", and getMapType parses that string
        // back instead of reading an int extra.
        fun putMapType(data: Intent, mapType: Int)
        {
            data.putExtra("MapTypeKey", Gson().toJson(mapType))
        }

        fun putSensor(data: Intent, sensor: SensorValue)
        {
            data.putExtra("MachineSensorKey", Gson().toJson(sensor))
        }

        fun putTool(data: Intent, tool: Tool)
        {
            data.putExtra("ToolKey", Gson().toJson(tool))
        }
    }
}
