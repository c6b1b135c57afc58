/*
 * Opens the tool screens and carries their inputs and results between them, mostly as Gson JSON
 * strings, each under its own key constant. A fragment screen gets a new fragment whose argument
 * Bundle holds its input, and that fragment is handed to replaceFragment. An activity screen is
 * started for a result with request code 1001, 1002 or 1003 and answers through a finishWith
 * method, which sets RESULT_OK and finishes. Each put method pairs with a get method on the same
 * key. Bundle writers store null as the JSON text null, while Intent writers skip the extra for
 * null.
 */
package tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.openOver as replaceFragment
import app.tool.Category
import app.tool.HomeLocation
import app.tool.Link
import app.tool.TelvoRo
import app.tools.home.ToolHomeLocationsInputDataContainer
import app.toolvehicles.ToolVehiclesListInputDataContainer
import com.tortevio.unified.mvvm.mytoolsmodule.toolcategorieslist.ToolCategoriesListFragment
import com.tortevio.unified.mvvm.mytoolsmodule.tooldetails.ToolDetailsActivity
import com.tortevio.unified.mvvm.mytoolsmodule.toolhomelocations.ToolHomeLocationsActivity
import com.tortevio.unified.mvvm.mytoolsmodule.toollinkdetails.ToolLinkDetailsFragment
import com.tortevio.unified.mvvm.mytoolsmodule.toolresponsibleuserslist.ToolResponsibleUsersListFragment
import com.tortevio.unified.mvvm.toolsinstallationmodule.registertool.RegisterToolActivity
import com.google.gson.Gson
import toollink.ToolLinkDetailsAction
import toollink.ToolLinkDetailsInputDataContainer
import ui.ToolUsersListInputDataContainer

class ToolNavigator {
    companion object {
        //region Categories List
        internal const val EXTRA_CATEGORIES_LIST_CATEGORY_KEY = "EXTRA_CATEGORIES_LIST_CATEGORY_KEY"

        fun putCategoriesListCategory(args: Bundle, category: Category?) {
            // A null category is written as the JSON text null, which reads back as null.
            args.putString(EXTRA_CATEGORIES_LIST_CATEGORY_KEY, Gson().toJson(category))
        }

        fun getCategoriesListCategory(arguments: Bundle?): Category? {
            return arguments?.let {
                // Returns null for null arguments, for a stored null, or for a missing key,
                // because getString gives null there and Gson maps a null string to null.
                Gson().fromJson(it.getString(EXTRA_CATEGORIES_LIST_CATEGORY_KEY), Category::class.java)
            }
        }

        fun openToolCategories(fromFragment: Fragment, category: Category?) {
            // Arguments are attached before the fragment is handed to replaceFragment.
            ToolCategoriesListFragment().apply {
                // The arguments are a new Bundle, so the fragment holds only the category key.
                arguments = Bundle().apply { putCategoriesListCategory(this, category) }
            }.also {
                fromFragment.replaceFragment(it)
            }
        }
        //endregion

        //region Home Locations
        internal const val EXTRA_TOOL_HOME_LOCATIONS_INPUT_DATA_CONTAINER_KEY = "EXTRA_TOOL_HOME_LOCATIONS_INPUT_DATA_CONTAINER_KEY"

        fun putToolHomeLocationsInput(data: Intent, inputDataContainer: ToolHomeLocationsInputDataContainer?) {
            // A null container writes no extra, so getToolHomeLocationsInput returns null for it.
            inputDataContainer?.let {
                data.putExtra(EXTRA_TOOL_HOME_LOCATIONS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it))
            }
        }

        fun getToolHomeLocationsInput(intent: Intent?): ToolHomeLocationsInputDataContainer? {
            return intent?.let {
                Gson().fromJson(it.getStringExtra(EXTRA_TOOL_HOME_LOCATIONS_INPUT_DATA_CONTAINER_KEY),
                        ToolHomeLocationsInputDataContainer::class.java)
            }
        }

        fun openToolHomeLocations(context: Context?, fromFragment: Fragment, inputDataContainer: ToolHomeLocationsInputDataContainer) {
            // The Intent takes the package of ToolHomeLocationsActivity from the context, so a
            // real context is needed here. The answer comes back with request code 1003.
            fromFragment.startActivityForResult(Intent(context, ToolHomeLocationsActivity::class.java)
                    .apply { ToolNavigator.putToolHomeLocationsInput(this, inputDataContainer) },
                    1003)
        }
        //endregion

        //region HomeLocation
        internal const val EXTRA_TOOL_HOME_LOCATIONS_TOOL_LOCATION_KEY = "EXTRA_TOOL_HOME_LOCATIONS_TOOL_LOCATION_KEY"

        fun putToolHomeLocation(data: Intent, homeLocation: HomeLocation?) {
            // This key differs from the home locations input key, so the chosen location and the
            // input never overwrite each other in one Intent.
            homeLocation?.let {
                data.putExtra(EXTRA_TOOL_HOME_LOCATIONS_TOOL_LOCATION_KEY, Gson().toJson(it))
            }
        }

        fun getToolHomeLocation(intent: Intent?): HomeLocation? {
            return intent?.let {
                // Pass the result Intent from onActivityResult; this returns null if no location
                // was sent back.
                Gson().fromJson(it.getStringExtra(EXTRA_TOOL_HOME_LOCATIONS_TOOL_LOCATION_KEY),
                        HomeLocation::class.java)
            }
        }

        fun finishWithToolHomeLocation(activity: Activity, homeLocation: HomeLocation?) {
            // A fresh Intent carries only the location, and RESULT_OK is set even when
            // homeLocation is null.
            val resultIntent = Intent()
            ToolNavigator.putToolHomeLocation(resultIntent, homeLocation)

            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
        //endregion

        //region Details
        internal const val EXTRA_TOOL_DETAILS_INPUT_DATA_CONTAINER_KEY = "EXTRA_TOOL_DETAILS_INPUT_DATA_CONTAINER_KEY"

        fun putToolDetailsInput(data: Intent, toolDetailsInput: ToolDetailsInputDataContainer?) {
            toolDetailsInput?.let {
                data.putExtra(EXTRA_TOOL_DETAILS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it))
            }
        }

        fun getToolDetailsInput(intent: Intent?): ToolDetailsInputDataContainer? {
            return intent?.let {
                // Returns null when the intent is null or was built without a details input.
                Gson().fromJson(it.getStringExtra(EXTRA_TOOL_DETAILS_INPUT_DATA_CONTAINER_KEY),
                        ToolDetailsInputDataContainer::class.java)
            }
        }

        //region Details Output
        internal const val EXTRA_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY = "EXTRA_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY"

        /**
         * This key differs from the scan tool's output key, so output stored here must be read
         * with getToolDetailsOutput, not getScanResult.
         */
        fun putToolDetailsOutput(data: Intent, toolDetailsOutput: ToolDetailsOutputDataContainer?) {
            toolDetailsOutput?.let {
                data.putExtra(EXTRA_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY, Gson().toJson(it))
            }
        }

        fun getToolDetailsOutput(intent: Intent?): ToolDetailsOutputDataContainer? {
            // Call this with the Intent given to onActivityResult for request code 1001; it
            // returns null when no output was sent.
            return intent?.let {
                Gson().fromJson(it.getStringExtra(EXTRA_TOOL_DETAILS_OUTPUT_DATA_CONTAINER_KEY),
                        ToolDetailsOutputDataContainer::class.java)
            }
        }

        fun finishWithToolDetailsOutput(activity: Activity, toolDetailsOutput: ToolDetailsOutputDataContainer?) {
            // A fresh Intent, so the result holds only the output extra.
            val resultIntent = Intent()
            putToolDetailsOutput(resultIntent, toolDetailsOutput)

            // setResult comes before finish because the result is delivered when the activity
            // finishes.
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
        //endregion

        fun openToolDetails(context: Context, fragment: Fragment, toolDetailsInput: ToolDetailsInputDataContainer?) {
            // Launches ToolDetailsActivity with request code 1001; its answer is read with
            // getToolDetailsOutput.
            fragment.startActivityForResult(Intent(context, ToolDetailsActivity::class.java)
                    .apply { ToolNavigator.putToolDetailsInput(this, toolDetailsInput) },
                    1001)
        }
        //endregion

        //region Tool Users List
        internal const val EXTRA_TOOL_USERS_LIST_INPUT_DATA_CONTAINER_KEY = "EXTRA_TOOL_USERS_LIST_INPUT_DATA_CONTAINER_KEY"

        fun putToolUsersListInput(args: Bundle, usersListInput: ToolUsersListInputDataContainer?) {
            // Always writes the key, storing null as the JSON text null.
            args.putString(EXTRA_TOOL_USERS_LIST_INPUT_DATA_CONTAINER_KEY, Gson().toJson(usersListInput))
        }

        fun getToolUsersListInput(arguments: Bundle?): ToolUsersListInputDataContainer? {
            return arguments?.let {
                Gson().fromJson(it.getString(EXTRA_TOOL_USERS_LIST_INPUT_DATA_CONTAINER_KEY), ToolUsersListInputDataContainer::class.java)
            }
        }

        fun openToolResponsibleUsers(fromFragment: Fragment, usersListInput: ToolUsersListInputDataContainer?) {
            // Same pattern as openToolCategories: a new fragment whose arguments hold the input,
            // handed to replaceFragment.
            ToolResponsibleUsersListFragment().apply {
                arguments = Bundle().apply { ToolNavigator.putToolUsersListInput(this, usersListInput) }
            }.also {
                fromFragment.replaceFragment(it)
            }
        }
        //endregion

        //region Vehicles List
        internal const val EXTRA_TOOL_VEHICLES_LIST_INPUT_DATA_CONTAINER_KEY = "EXTRA_TOOL_VEHICLES_LIST_INPUT_DATA_CONTAINER_KEY"

        fun putSolvoTorListInput(args: Bundle, vehiclesListInput: ToolVehiclesListInputDataContainer?) {
            // Stores the vehicles list input under its own key; getSolvoTorListInput reads it back
            // and returns null if it is absent or was stored as null.
            args.putString(EXTRA_TOOL_VEHICLES_LIST_INPUT_DATA_CONTAINER_KEY, Gson().toJson(vehiclesListInput))
        }

        fun getSolvoTorListInput(arguments: Bundle?): ToolVehiclesListInputDataContainer? {
            return arguments?.let {
                Gson().fromJson(it.getString(EXTRA_TOOL_VEHICLES_LIST_INPUT_DATA_CONTAINER_KEY), ToolVehiclesListInputDataContainer::class.java)
            }
        }
        //endregion

        //region Register Tool
        internal const val EXTRA_REGISTER_TOOL_UNIT_KEY = "EXTRA_REGISTER_TOOL_UNIT_KEY"
        /**
         * There are two keys: the unit travels as JSON, and its id travels as a plain Int extra.
         */
        internal const val EXTRA_REGISTER_TOOL_UNIT_ID_KEY = "EXTRA_REGISTER_TOOL_UNIT_ID_KEY"

        fun putRegisterTelvoRo(data: Intent, telvoRo: TelvoRo?) {
            telvoRo?.let {
                data.putExtra(EXTRA_REGISTER_TOOL_UNIT_KEY, Gson().toJson(telvoRo))
            }
        }

        fun putRegisterTelvoRoId(data: Intent, unitId: Int?) {
            unitId?.let {
                // The id is stored with putExtra as an Int, not as JSON, so it must be read with
                // getIntExtra, as getRegisterTelvoRoId does.
                data.putExtra(EXTRA_REGISTER_TOOL_UNIT_ID_KEY, unitId)
            }
        }

        fun getRegisterTelvoRo(intent: Intent?): TelvoRo? {
            return intent?.let {
                Gson().fromJson(it.getStringExtra(EXTRA_REGISTER_TOOL_UNIT_KEY),
                        TelvoRo::class.java)
            }
        }

        fun getRegisterTelvoRoId(intent: Intent?): Int? {
            return intent?.let {
                // A missing id extra yields -1, not null; null comes back only for a null intent.
                // For example, openRegisterTool with unitId null writes no id, so this returns -1.
                it.getIntExtra(EXTRA_REGISTER_TOOL_UNIT_ID_KEY, -1)
            }
        }

        fun openRegisterTool(context: Context, fragment: Fragment, telvoRo: TelvoRo?, unitId: Int? = null) {
            // unitId defaults to null, and then only the unit is sent. The answer comes back with
            // request code 1002.
            fragment.startActivityForResult(Intent(context, RegisterToolActivity::class.java)
                    .apply {
                        ToolNavigator.putRegisterTelvoRo(this, telvoRo)
                        ToolNavigator.putRegisterTelvoRoId(this, unitId)
                    },
                    1002)
        }

        /**
         * The result carries the unit under the same key as the input, so getRegisterTelvoRo
         * reads both.
         */
        fun finishWithRegisteredTelvoRo(activity: Activity, telvoRo: TelvoRo?) {
            // The result Intent carries no id extra, so getRegisterTelvoRoId on it returns -1.
            val resultIntent = Intent()
            ToolNavigator.putRegisterTelvoRo(resultIntent, telvoRo)

            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
        //endregion

        //region Tool Link Details
        internal const val EXTRA_TOOL_LINK_DETAILS_INPUT_DATA_CONTAINER_KEY = "EXTRA_TOOL_LINK_DETAILS_INPUT_DATA_CONTAINER_KEY"

        fun putDrameVoDetailsInput(args: Bundle, drameVoDetailsInput: ToolLinkDetailsInputDataContainer?) {
            args.putString(EXTRA_TOOL_LINK_DETAILS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(drameVoDetailsInput))
        }

        fun getDrameVoDetailsInput(arguments: Bundle?): ToolLinkDetailsInputDataContainer? {
            return arguments?.let {
                Gson().fromJson(it.getString(EXTRA_TOOL_LINK_DETAILS_INPUT_DATA_CONTAINER_KEY),
                        ToolLinkDetailsInputDataContainer::class.java)
            }
        }

        fun openDrameVoDetails(fromFragment: Fragment, drameVoDetailsActionType: ToolLinkDetailsAction, link: Link?) {
            ToolLinkDetailsFragment().apply {
                arguments = Bundle().apply {
                    // The action and the link are wrapped in one
                    // ToolLinkDetailsInputDataContainer, so getDrameVoDetailsInput returns both
                    // together; link may be null.
                    ToolNavigator.putDrameVoDetailsInput(this, ToolLinkDetailsInputDataContainer(drameVoDetailsActionType, link))
                }
            }.also {
                fromFragment.replaceFragment(it)
            }
        }
        //endregion
    }
}
