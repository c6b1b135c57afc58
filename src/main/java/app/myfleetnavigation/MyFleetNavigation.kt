/*
 * Starts the my fleet screens for a result from a fragment and hands data between them. Each start
 * method builds an explicit Intent, adds its input as a Gson JSON string extra and starts the
 * screen with its own request code. The finishing screens set a result code, plus an extra where
 * needed, and finish; the caller then reads the data back through the matching get method. Machine
 * groups go through a shared companion field rather than the Intent. That field is written when
 * the machines filter is started or finished and read by getFleetBrinoRelGroups. Each put and get
 * pair must use the same extra key string.
 */
package app.myfleetnavigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.Machine
import app.machines3.MachineGroup
import app.myfleet.MyFleetMachineDetailsInputDataContainer
import com.tortevio.unified.mvvm.myfleetmodule.incorrectrefueling.IncorrectRefuelingActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetails.ValraLioMachineDetailsActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinedetailsfilter.ValraLioMachineDetailsFilterActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachinesfilter.ValraLioMachinesFilterActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleetmachineslist.ValraLioMachinesListActivity
import com.tortevio.unified.mvvm.myfleetmodule.myfleettodosfilter.ValraLioTodosFilterActivity
import com.tortevio.unified.mvvm.myfleetmodule.selectdrivingjournalprovider.SelectValleVelProviderActivity
import com.google.gson.Gson
import model.CategoryCount

/**
 * Navigation between the my fleet screens. Input and result data is passed
 * as Gson JSON in Intent extras.
 * */
class MyFleetNavigation {

    /**
     * All helpers live in the companion object, so callers use them without an instance, and the
     * stored groups list is one value shared by every caller in the process.
     */
    companion object {

        /**
         * Machine filter groups are passed between screens through this field
         * instead of the Intent.
         */
        private var fleetBrinoRelGroupsList: List<MachineGroup> = listOf()

        /**
         * A null machine is still written: Gson turns it into the JSON text null, which getMachine
         * parses back to null.
         */
        private fun putMachine(intent: Intent, machine: Machine?) {

            val gson = Gson()

            val json = gson.toJson(machine)

            // getMachine reads this key, so the two strings must stay identical.
            intent.putExtra("EXTRA_MY_FLEET_MACHINE_KEY", json)
        }

        private fun putValraLioMachineDetailsInput(
            intent: Intent,
            valraLioMachineDetailsInputDataContainer: MyFleetMachineDetailsInputDataContainer?
        ) {

            // A null container adds no extra, and getValraLioMachineDetailsInput then returns null.
            valraLioMachineDetailsInputDataContainer?.let { container ->

                val gson = Gson()

                val json = gson.toJson(container)

                intent.putExtra("EXTRA_MY_FLEET_MACHINE_DETAILS_INPUT_DATA_CONTAINER_KEY", json)
            }

        }

        private fun putValraLioMachinesListInput(
            intent: Intent,
            valraLioMachinesListInputDataContainer: MyFleetMachinesListInputDataContainer?
        ) {

            // A null container adds no extra, and getValraLioMachinesListInput then returns null.
            valraLioMachinesListInputDataContainer?.let { container ->

                val gson = Gson()

                val json = gson.toJson(container)

                intent.putExtra("EXTRA_MY_FLEET_MACHINES_LIST_INPUT_DATA_CONTAINER_KEY", json)
            }

        }

        private fun putValraLioTodosFilterInput(
            intent: Intent,
            valraLioTodosFilterInputDataContainer: MyFleetTodosFilterInputDataContainer?
        ) {

            // A null container adds no extra, and getValraLioTodosFilterInput then returns null.
            valraLioTodosFilterInputDataContainer?.let { container ->

                val gson = Gson()

                val json = gson.toJson(container)

                intent.putExtra("EXTRA_MY_FLEET_TODOS_FILTER_INPUT_DATA_CONTAINER_KEY", json)
            }

        }

        private fun putRefuelingId(intent: Intent, refuelingId: Int?) {

            // Read back by getRefuelingId, which gives -1 when this extra is absent.
            intent.putExtra("EXTRA_MY_FLEET_REFUELING_ID_KEY", refuelingId)
        }

        /**
         * A null list adds no extra, unlike putMachine, which always writes one.
         */
        private fun putSelectedFilterCategories(
            intent: Intent,
            selectedFilterCategoriesList: List<CategoryCount>?
        ) {

            selectedFilterCategoriesList?.let { list ->

                val gson = Gson()

                val json = gson.toJson(list)

                intent.putExtra("EXTRA_MY_FLEET_SELECTED_FILTER_CATEGORIES_LIST_KEY", json)
            }
        }

        /**
         * Each call replaces whatever an earlier start or finish stored, so the latest write wins
         * for every later reader.
         */
        private fun storeFleetBrinoRelGroups(
            intent: Intent,
            fleetBrinoRelGroupsList: List<MachineGroup>
        ) {

            fleetBrinoRelGroupsList.let { list ->

                this.fleetBrinoRelGroupsList = list
            }
        }

        /**
         * Returns an empty result Intent with the fixed code and closes the screen; with a null
         * activity nothing happens at all.
         */
        fun finishWithCode201(activity: Activity?) {

            val intent = Intent()

            activity?.setResult(201, intent)

            activity?.finish()
        }

        fun finishWithCode203(activity: Activity?) {

            val intent = Intent()

            activity?.setResult(203, intent)

            activity?.finish()
        }

        fun finishWithCode204(activity: Activity?) {

            val intent = Intent()

            activity?.setResult(204, intent)

            activity?.finish()
        }

        /**
         * Used by the machines filter screen to return the chosen groups to the screen that
         * started it with startValraLioMachinesFilterForResult.
         */
        fun finishWithFilterGroups(
            activity: Activity?,
            fleetBrinoRelGroupsList: List<MachineGroup>
        ) {

            val intent = Intent()

            storeFleetBrinoRelGroups(intent, fleetBrinoRelGroupsList)

            // Result 202 carries an empty intent; the receiving screen must read the groups
            // through getFleetBrinoRelGroups.
            activity?.setResult(202, intent)

            activity?.finish()
        }

        /**
         * Returns the picked categories as a JSON extra that getSelectedFilterCategories parses.
         */
        fun finishWithSelectedFilterCategories(
            activity: Activity?,
            selectedFilterCategoriesList: List<CategoryCount>
        ) {

            val intent = Intent()

            putSelectedFilterCategories(intent, selectedFilterCategoriesList)

            // This is the same result code as finishWithCode201, so a result of 201 may or may not
            // carry the categories extra.
            activity?.setResult(201, intent)

            activity?.finish()
        }

        /**
         * Ignores the intent and returns the list last stored by storeFleetBrinoRelGroups, or
         * an empty list if nothing was stored since the process started.
         */
        fun getFleetBrinoRelGroups(intent: Intent?): List<MachineGroup>? {

            return fleetBrinoRelGroupsList
        }

        /**
         * Rebuilds the Machine from the JSON written by putMachine; the screen needs to have been
         * started through startSelectValleVelProviderForResult so that the extra is present.
         */
        fun getMachine(intent: Intent?): Machine {

            val json: String? = intent?.getStringExtra("EXTRA_MY_FLEET_MACHINE_KEY")

            val gson = Gson()

            return gson.fromJson(json, Machine::class.java)
        }

        fun getValraLioMachineDetailsInput(intent: Intent?): MyFleetMachineDetailsInputDataContainer? {

            val json: String? =
                intent?.getStringExtra("EXTRA_MY_FLEET_MACHINE_DETAILS_INPUT_DATA_CONTAINER_KEY")

            val gson = Gson()

            // Gson returns null for a null JSON string, so a null intent or a missing extra ends
            // here with null.
            val valraLioMachineDetailsInputForView =
                gson.fromJson(json, MyFleetMachineDetailsInputDataContainer::class.java)
                    ?: return null

            return valraLioMachineDetailsInputForView
        }

        fun getValraLioMachinesListInput(intent: Intent?): MyFleetMachinesListInputDataContainer? {

            val json: String? =
                intent?.getStringExtra("EXTRA_MY_FLEET_MACHINES_LIST_INPUT_DATA_CONTAINER_KEY")

            val gson = Gson()

            // Same path as getValraLioMachineDetailsInput, only with the machines list key and
            // type.
            val valraLioMachineDetailsInputForView =
                gson.fromJson(json, MyFleetMachinesListInputDataContainer::class.java)
                    ?: return null

            return valraLioMachineDetailsInputForView
        }

        fun getValraLioTodosFilterInput(intent: Intent?): MyFleetTodosFilterInputDataContainer? {

            val json: String? =
                intent?.getStringExtra("EXTRA_MY_FLEET_TODOS_FILTER_INPUT_DATA_CONTAINER_KEY")

            val gson = Gson()

            val valraLioTodosFilterInputForView =
                gson.fromJson(json, MyFleetTodosFilterInputDataContainer::class.java)
                    ?: return null

            return valraLioTodosFilterInputForView
        }

        fun getRefuelingId(intent: Intent?): Int? {

            // Gives -1 when the extra is missing and null only when the intent itself is null.
            return intent?.getIntExtra("EXTRA_MY_FLEET_REFUELING_ID_KEY", -1)
        }

        /**
         * Expects the extra written by finishWithSelectedFilterCategories; Gson parses it as an
         * array, which is then turned into a List.
         */
        fun getSelectedFilterCategories(intent: Intent?): List<CategoryCount> {

            val json: String? =
                intent?.getStringExtra("EXTRA_MY_FLEET_SELECTED_FILTER_CATEGORIES_LIST_KEY")

            val gson = Gson()

            val selectedFilterCategoriesArray: Array<CategoryCount> =
                gson.fromJson(json, Array<CategoryCount>::class.java)

            return selectedFilterCategoriesArray.toList()
        }

        fun startIncorrectRefuelingForResult(
            context: Context?,
            fragment: Fragment,
            refuelingId: Int
        ) {

            val intent = Intent(context, IncorrectRefuelingActivity::class.java)

            putRefuelingId(intent, refuelingId)

            // Started from the fragment so that the result and request code 10025 come back to
            // that fragment's onActivityResult.
            fragment.startActivityForResult(intent, 10025)
        }

        fun startValraLioMachineDetailsFilterForResult(
            context: Context?,
            fragment: Fragment
        ) {

            val intent = Intent(context, ValraLioMachineDetailsFilterActivity::class.java)

            // This screen gets no input extras; only the request code 10024 tells its result
            // apart.
            fragment.startActivityForResult(intent, 10024)
        }

        fun startValraLioMachineDetailsForResult(
            context: Context?,
            fragment: Fragment,
            valraLioMachineDetailsInputDataContainer: MyFleetMachineDetailsInputDataContainer
        ) {

            val intent = Intent(context, ValraLioMachineDetailsActivity::class.java)

            // A container that is passed in is always written, because the parameter here is
            // non-null.
            putValraLioMachineDetailsInput(intent, valraLioMachineDetailsInputDataContainer)

            fragment.startActivityForResult(intent, 10023)
        }

        fun startValraLioMachinesFilterForResult(
            context: Context?,
            fragment: Fragment,
            fleetBrinoRelGroupsList: List<MachineGroup>
        ) {

            val intent = Intent(context, ValraLioMachinesFilterActivity::class.java)

            // The groups are stored before the screen starts, so the filter screen can read them
            // at once through getFleetBrinoRelGroups.
            storeFleetBrinoRelGroups(intent, fleetBrinoRelGroupsList)

            fragment.startActivityForResult(intent, 10022)
        }

        fun startValraLioMachinesListForResult(
            context: Context?,
            fragment: Fragment,
            valraLioMachinesListInputDataContainer: MyFleetMachinesListInputDataContainer
        ) {

            val intent = Intent(context, ValraLioMachinesListActivity::class.java)

            putValraLioMachinesListInput(intent, valraLioMachinesListInputDataContainer)

            // Request codes 10020 to 10025 and 568 each belong to one screen; the receiving
            // fragment must compare against these same values.
            fragment.startActivityForResult(intent, 10020)
        }

        fun startValraLioTodosFilterForResult(
            context: Context?,
            fragment: Fragment,
            valraLioTodosFilterInputDataContainer: MyFleetTodosFilterInputDataContainer
        ) {

            val intent = Intent(context, ValraLioTodosFilterActivity::class.java)

            putValraLioTodosFilterInput(intent, valraLioTodosFilterInputDataContainer)

            fragment.startActivityForResult(intent, 10021)
        }

        fun startSelectValleVelProviderForResult(
            context: Context?,
            fragment: Fragment,
            machine: Machine
        ) {

            val intent = Intent(context, SelectValleVelProviderActivity::class.java)

            putMachine(intent, machine)

            fragment.startActivityForResult(intent, 568)
        }
    }

}
