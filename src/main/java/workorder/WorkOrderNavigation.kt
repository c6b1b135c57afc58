/*
 * Moves work-order data between screens as JSON text. Each put helper serializes an object with
 * Gson and stores it as a String extra on an Intent or a String in a Bundle, and the matching get
 * helper reads it back under the same key. The open helpers build an explicit Intent and start an
 * activity for a result from a fragment, or attach arguments to a new fragment and hand it to
 * replaceFragment. The finish helpers put a result into a fresh Intent, set a result code and
 * finish the activity. A caller reads that result with the get helper that matches the put the
 * finish helper used, so keys and codes must stay paired.
 */
package workorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fleet2.WorkOrderStatus
import app.i18n.replaceFragment
import app.ticket.ProjectSummary
import app.ticket.Ticket
import app.ticket.TicketFieldGroup
import com.tortevio.unified.mvvm.workordermodule.workordermultiselectticketfieldview.WorkOrderMultiSelectTicketFieldActivity
import com.tortevio.unified.mvvm.workordermodule.workorderselecterrorcode.WorkOrderSelectErrorCodeActivity
import com.tortevio.unified.mvvm.workordermodule.workordersettings.WorkOrderSettingsActivity
import com.tortevio.unified.mvvm.workordermodule.workordertemplateslist.WorkOrderTemplatesListActivity
import com.tortevio.unified.mvvm.workordermodule.workorderticketdetails.WorkOrderTicketDetailsActivity
import com.tortevio.unified.mvvm.workordermodule.workordertickettripdetails.WorkOrderTicketTripDetailsFragment
import com.tortevio.unified.mvvm.workordermodule.workordertickettripslist.WorkOrderTicketTripsListFragment
import com.google.gson.Gson

class WorkOrderNavigation {

    companion object Launcher {

        /**
         * These keys are private, so they are read and written only through the put/get pairs in
         * this object.
         */
        private const val projectKey = "EXTRA_WORK_ORDER_TICKET_PROJECT_KEY"
        private const val statusKey = "EXTRA_WORK_ORDER_TICKET_STATUS_KEY"
        private const val detailsDataKey =
            "EXTRA_WORK_ORDER_TICKET_DETAILS_DATA_CONTAINER_KEY"
        private const val errorCodeDataKey =
            "EXTRA_WORK_ORDER_TICKET_ERROR_CODE_DATA_CONTAINER_KEY"
        private const val multiSelectFieldDataKey =
            "EXTRA_WORK_ORDER_MULTI_SELECT_TICKET_FIELD_DATA_CONTAINER_KEY"
        private const val tripDetailsDataKey =
            "EXTRA_WORK_ORDER_TICKET_TRIP_DETAILS_DATA_CONTAINER_KEY"


        /**
         * A null container leaves the intent unchanged, so the getter later returns null.
         */
        fun putMultiSelectTicketFieldExtra(
            data: Intent,
            dataContainer: WorkOrderMultiSelectTicketFieldDataContainer?
        ) {
            if (dataContainer != null) {
                val json = Gson().toJson(dataContainer)
                data.putExtra(multiSelectFieldDataKey, json)
            }
        }

        /**
         * A missing extra makes getStringExtra return null, and Gson returns null for null input,
         * so absence gives null. Text that is not valid JSON for the type makes Gson throw.
         */
        fun getMultiSelectTicketFieldExtra(intent: Intent?): WorkOrderMultiSelectTicketFieldDataContainer? {
            if (intent == null) return null
            val extra = intent.getStringExtra(multiSelectFieldDataKey)
            return Gson().fromJson(extra, WorkOrderMultiSelectTicketFieldDataContainer::class.java)
        }

        /**
         * This key is separate from multiSelectFieldDataKey, so the input container and the
         * returned selection never share a key.
         */
        private const val selectMultiSelectFieldDataKey = "EXTRA_SELECT_MULTI_SELECT_TICKET_FIELD_DATA_CONTAINER_KEY"


        /**
         * finishWithMultiSelectTicketField uses this to return the chosen value under the select
         * key.
         */
        fun putSelectMultiSelectTicketFieldExtra(
            data: Intent,
            dataContainer: WorkOrderSelectMultiSelectTicketFieldDataContainer?
        ) {
            if (dataContainer != null) {
                val json = Gson().toJson(dataContainer)
                data.putExtra(selectMultiSelectFieldDataKey, json)
            }
        }

        /**
         * Pass the data Intent received in onActivityResult. A result written by
         * finishWithMultiSelectTicketField is found here.
         */
        fun getSelectMultiSelectTicketFieldExtra(intent: Intent?): WorkOrderSelectMultiSelectTicketFieldDataContainer? {
            if (intent == null) return null
            val extra = intent.getStringExtra(selectMultiSelectFieldDataKey)
            return Gson().fromJson(
                extra,
                WorkOrderSelectMultiSelectTicketFieldDataContainer::class.java
            )
        }

        /**
         * Starting from the fragment sends the result to that fragment's onActivityResult with
         * request code 1006. finishWithMultiSelectTicketField is the matching return path, with
         * result code 2007.
         */
        fun openMultiSelectTicketFieldActivity(
            context: Context,
            fragment: Fragment,
            workOrderMultiSelectTicketFieldDataContainer: WorkOrderMultiSelectTicketFieldDataContainer
        ) {

            val intent = Intent(context, WorkOrderMultiSelectTicketFieldActivity::class.java)
            putMultiSelectTicketFieldExtra(
                intent,
                workOrderMultiSelectTicketFieldDataContainer
            )
            fragment.startActivityForResult(intent, 1006)
        }

        /**
         * Stores the container under tripDetailsDataKey in a new Bundle.
         * getTicketTripDetailsArgument reads it back.
         */
        fun openTicketTripDetailsFragment(
            fromFragment: Fragment,
            inputDataContainer: WorkOrderTicketTripDetailsDataContainer
        ) {
            val f = WorkOrderTicketTripDetailsFragment()
            val b = Bundle()
            putTicketTripDetailsArgument(b, inputDataContainer)
            // Arguments are attached before the fragment is handed to replaceFragment, so they are
            // present once it is created.
            f.arguments = b
            fromFragment.replaceFragment(f)
        }


        /**
         * Stores the ticket under the same key that putTicketExtra uses, and getTicketArgument
         * reads it back.
         */
        fun openTicketTripsListFragment(
            fromFragment: Fragment,
            ticket: Ticket
        ) {
            val f = WorkOrderTicketTripsListFragment()
            val b = Bundle()
            putTicketArgument(b, ticket)
            f.arguments = b
            fromFragment.replaceFragment(f)
        }


        /**
         * Uses request code 1005. finishWithErrorCode is the matching return path, with result
         * code 2006.
         */
        fun openSelectErrorCodeActivity(
            context: Context,
            fragment: Fragment,
            ticketErrorCodeDataContainer: TicketErrorCodeDataContainer
        ) {
            val intent = Intent(context, WorkOrderSelectErrorCodeActivity::class.java)
            putErrorCodeExtra(intent, ticketErrorCodeDataContainer)
            fragment.startActivityForResult(intent, 1005)
        }

        /**
         * This key is written inline, so it must match the literal in
         * getSelectTicketErrorCodeExtra exactly.
         */
        fun putSelectTicketErrorCodeExtra(
            data: Intent,
            dataContainer: SelectTicketErrorCodeDataContainer?
        ) {
            if (dataContainer != null) {
                val s = Gson().toJson(dataContainer)
                data.putExtra("EXTRA_SELECT_TICKET_ERROR_CODE_DATA_CONTAINER_KEY", s)
            }
        }

        fun getSelectTicketErrorCodeExtra(intent: Intent?): SelectTicketErrorCodeDataContainer? {
            if (intent == null) return null
            val extra = intent.getStringExtra("EXTRA_SELECT_TICKET_ERROR_CODE_DATA_CONTAINER_KEY")
            return Gson().fromJson(
                extra,
                SelectTicketErrorCodeDataContainer::class.java
            )
        }

        /**
         * finishWithTicket uses this, and its result code is 2005.
         */
        fun putTicketExtra(data: Intent, ticket: Ticket?) {
            if (ticket != null) {
                val json = Gson().toJson(ticket)
                data.putExtra("EXTRA_WORK_ORDER_TICKET_KEY", json)
            }
        }

        fun getTicketExtra(intent: Intent?): Ticket? {
            if (intent == null) return null
            val extra = intent.getStringExtra("EXTRA_WORK_ORDER_TICKET_KEY")
            return Gson().fromJson(extra, Ticket::class.java)
        }

        /**
         * Unlike the Intent helpers, this checks the bundle rather than the ticket. A null ticket
         * is written as the JSON text null, which getTicketArgument turns back into null.
         */
        fun putTicketArgument(
            bundle: Bundle?,
            ticket: Ticket?
        ) {
            if (bundle != null) {
                val json = Gson().toJson(ticket)
                bundle.putString("EXTRA_WORK_ORDER_TICKET_KEY", json)
            }
        }
        fun getTicketArgument(bundle: Bundle?): Ticket? {
            if (bundle == null) return null
            val extra = bundle.getString("EXTRA_WORK_ORDER_TICKET_KEY")
            return Gson().fromJson(extra, Ticket::class.java)
        }

        /**
         * This key is shared with openSelectErrorCodeActivity, which passes the error-code input
         * through it.
         */
        fun putErrorCodeExtra(data: Intent, dataContainer: TicketErrorCodeDataContainer?) {
            if (dataContainer != null) {
                val json = Gson().toJson(dataContainer)
                data.putExtra(errorCodeDataKey, json)
            }
        }

        fun getErrorCodeExtra(intent: Intent?): TicketErrorCodeDataContainer? {
            if (intent == null) return null
            val extra = intent.getStringExtra(errorCodeDataKey)
            return Gson().fromJson(extra, TicketErrorCodeDataContainer::class.java)
        }

        /**
         * The id is stored as JSON text rather than an Int extra, so 42 becomes the String "42".
         * It has to be read with getTicketIdExtra, not getIntExtra.
         */
        fun putTicketIdExtra(data: Intent, ticketId: Int?) {
            if (ticketId != null) {
                val json = Gson().toJson(ticketId)
                data.putExtra("EXTRA_WORK_ORDER_TICKET_ID_KEY", json)
            }
        }

        /**
         * Gson parses "42" back to 42. A missing extra gives null.
         */
        fun getTicketIdExtra(intent: Intent?): Int? {
            if (intent == null) return null
            val extra = intent.getStringExtra("EXTRA_WORK_ORDER_TICKET_ID_KEY")
            return Gson().fromJson(extra, Int::class.java)
        }


        /**
         * The safe call skips a null bundle, and a null project stores nothing, so
         * getTicketProjectArgument returns null in both cases.
         */
        fun putTicketProjectArgument(
            bundle: Bundle?,
            projectSummary: ProjectSummary?
        ) {
            if (projectSummary != null) {
                val json = Gson().toJson(projectSummary)
                bundle?.putString(projectKey, json)
            }
        }

        fun getTicketProjectArgument(bundle: Bundle?): ProjectSummary? {
            if (bundle == null) return null
            val json = bundle.getString(projectKey)
            return Gson().fromJson(json, ProjectSummary::class.java)
        }


        /**
         * Follows the same null rules as putTicketProjectArgument, but stores under statusKey.
         */
        fun putTicketStatusArgument(
            bundle: Bundle?,
            status: WorkOrderStatus?
        ) {
            if (status != null) {
                val json = Gson().toJson(status)
                bundle?.putString(statusKey, json)
            }
        }

        fun getTicketStatusArgument(bundle: Bundle?): WorkOrderStatus? {
            if (bundle == null) return null
            val json = bundle.getString(statusKey)
            return Gson().fromJson(json, WorkOrderStatus::class.java)
        }


        /**
         * finishWithTemplates uses this, and its result code is 2002.
         */
        fun putTemplatesExtra(data: Intent, ticketFieldGroups: TicketFieldGroup?) {
            if (ticketFieldGroups != null) {
                val json = Gson().toJson(ticketFieldGroups)
                data.putExtra("EXTRA_WORK_ORDER_TICKET_TEMPLATES_KEY", json)
            }
        }

        fun getTemplatesExtra(intent: Intent?): TicketFieldGroup? {
            if (intent == null) return null
            val extra = intent.getStringExtra("EXTRA_WORK_ORDER_TICKET_TEMPLATES_KEY")
            return Gson().fromJson(extra, TicketFieldGroup::class.java)
        }



        /**
         * Like putTicketArgument, it checks only the bundle, so a null container is stored as the
         * JSON text null.
         */
        fun putTicketTripDetailsArgument(
            bundle: Bundle?,
            dataContainer: WorkOrderTicketTripDetailsDataContainer?
        ) {
            if (bundle != null) {
                val json = Gson().toJson(dataContainer)
                bundle.putString(tripDetailsDataKey, json)
            }
        }

        fun getTicketTripDetailsArgument(bundle: Bundle?): WorkOrderTicketTripDetailsDataContainer? {
            if (bundle == null) return null
            val json = bundle.getString(tripDetailsDataKey)
            return Gson().fromJson(
                json,
                WorkOrderTicketTripDetailsDataContainer::class.java
            )
        }


        /**
         * There is no null check because args is non-null. The same bundle is returned, so a call
         * like putInputDataArgument(Bundle(), input) can be used as an expression.
         */
        fun putInputDataArgument(
            args: Bundle,
            inputData: WorkOrderInput?
        ): Bundle {
            val json = Gson().toJson(inputData)
            args.putString("EXTRA_WORK_ORDER_INPUT_DATA_CONTAINER_KEY", json)
            return args
        }

        fun getInputDataArgument(bundle: Bundle?): WorkOrderInput? {
            if (bundle == null) return null
            val json = bundle.getString("EXTRA_WORK_ORDER_INPUT_DATA_CONTAINER_KEY")
            return Gson().fromJson(json, WorkOrderInput::class.java)
        }


        /**
         * openSettingsActivity (input) and finishWithSettings (result) both use this key, so
         * getSettingsExtra reads either direction.
         */
        fun putSettingsExtra(
            data: Intent,
            dataContainer: WorkOrderSettingsDataContainer?
        ) {
            if (dataContainer != null) {
                val json = Gson().toJson(dataContainer)
                data.putExtra("EXTRA_WORK_ORDER_SETTINGS_DATA_CONTAINER_KEY", json)
            }
        }

        fun getSettingsExtra(intent: Intent?): WorkOrderSettingsDataContainer? {
            if (intent == null) return null
            val extra = intent.getStringExtra("EXTRA_WORK_ORDER_SETTINGS_DATA_CONTAINER_KEY")
            return Gson().fromJson(
                extra,
                WorkOrderSettingsDataContainer::class.java
            )
        }

        /**
         * openTicketDetails uses this to pass its packed arguments.
         */
        fun putTicketDetailsExtra(
            data: Intent,
            dataContainer: WorkOrderTicketDetailsDataContainer?
        ) {
            if (dataContainer != null) {
                val json = Gson().toJson(dataContainer)
                data.putExtra(detailsDataKey, json)
            }
        }

        fun getTicketDetailsExtra(intent: Intent?): WorkOrderTicketDetailsDataContainer? {
            if (intent == null) return null
            val extra = intent.getStringExtra(detailsDataKey)
            return Gson().fromJson(
                extra,
                WorkOrderTicketDetailsDataContainer::class.java
            )
        }


        /**
         * Packs the five values into one container. Only actionType is required, and Gson writes
         * it as "0", "1" or "2". Uses request code 1004.
         */
        fun openTicketDetails(
            context: Context,
            fragment: Fragment,
            ticketTemplate: TicketFieldGroup?,
            ticketId: Int?,
            ticketProject: ProjectSummary?,
            status: WorkOrderStatus?,
            actionType: WorkOrderActionType
        ) {

            val intent = Intent(context, WorkOrderTicketDetailsActivity::class.java)
            putTicketDetailsExtra(
                intent,
                WorkOrderTicketDetailsDataContainer(
                    ticketTemplate,
                    ticketId,
                    ticketProject,
                    status,
                    actionType
                )
            )
            fragment.startActivityForResult(intent, 1004)
        }

        /**
         * Passes no extras and uses request code 1003. finishWithTemplates returns the chosen
         * TicketFieldGroup with result code 2002.
         */
        fun openTemplatesList(context: Context, fragment: Fragment) {
            val intent = Intent(context, WorkOrderTemplatesListActivity::class.java)
            fragment.startActivityForResult(intent, 1003)
        }

        /**
         * Uses request code 1002. The same container type and key carry the updated settings back
         * through finishWithSettings.
         */
        fun openSettingsActivity(
            context: Context,
            fragment: Fragment,
            dataContainer: WorkOrderSettingsDataContainer
        ) {
            val intent = Intent(context, WorkOrderSettingsActivity::class.java)
            WorkOrderNavigation.putSettingsExtra(
                intent,
                dataContainer
            )
            fragment.startActivityForResult(intent, 1002)
        }

        /**
         * Each finish helper calls setResult before finish so that the result is set before the
         * activity closes. These codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so
         * callers must compare against these values.
         */
        fun finishWithTicket(activity: Activity, ticket: Ticket) {
            val intent = Intent()
            putTicketExtra(intent, ticket)
            activity.setResult(2005, intent)
            activity.finish()
        }

        /**
         * Uses result code 2003. The id goes in as JSON text through putTicketIdExtra.
         */
        fun finishWithTicketId(activity: Activity, ticketId: Int) {
            val intent = Intent()
            putTicketIdExtra(intent, ticketId)
            activity.setResult(2003, intent)
            activity.finish()
        }

        /**
         * Uses result code 2004 with an empty Intent, so every get helper on it returns null.
         */
        fun finishWithEmptyResult(activity: Activity) {
            activity.setResult(2004, Intent())
            activity.finish()
        }

        /**
         * A null template leaves the Intent without the templates extra, but result code 2002 is
         * still set.
         */
        fun finishWithTemplates(activity: Activity, ticketTemplate: TicketFieldGroup?) {
            val intent = Intent()
            putTemplatesExtra(intent, ticketTemplate)
            activity.setResult(2002, intent)
            activity.finish()
        }

        /**
         * A null activity does nothing. Otherwise this runs the activity's own onBackPressed
         * handling.
         */
        fun navigateBack(activity: Activity?) {
            activity?.onBackPressed()

        }

        /**
         * Uses result code 2007, with the selection under the select key.
         */
        fun finishWithMultiSelectTicketField(
            activity: Activity,
            selectMultiSelectTicketFieldDataContainer: WorkOrderSelectMultiSelectTicketFieldDataContainer
        ) {
            val intent = Intent()
            putSelectMultiSelectTicketFieldExtra(
                intent,
                selectMultiSelectTicketFieldDataContainer
            )
            activity.setResult(
                2007,
                intent
            )
            activity.finish()
        }

        /**
         * Uses result code 2006, with the selection under the select-error-code key.
         */
        fun finishWithErrorCode(
            activity: Activity,
            selectTicketErrorCodeDataContainer: SelectTicketErrorCodeDataContainer
        ) {
            val intent = Intent()
            putSelectTicketErrorCodeExtra(intent, selectTicketErrorCodeDataContainer)
            activity.setResult(2006, intent)
            activity.finish()
        }

        /**
         * Uses result code 2000. A null container leaves the Intent without settings.
         */
        fun finishWithSettings(
            activity: Activity,
            dataContainer: WorkOrderSettingsDataContainer?
        ) {
            val intent = Intent()
            putSettingsExtra(intent, dataContainer)
            activity.setResult(2000, intent)
            activity.finish()
        }

        /**
         * Uses result code 2001, which is distinct from the RESULT_CANCELED that Android reports
         * when an activity finishes without setResult.
         */
        fun finishCancelled(activity: Activity) {
            activity.setResult(2001, Intent())
            activity.finish()
        }


        /**
         * Its body is the same as navigateBack.
         */
        fun navigateBackSafely(activity: Activity?) {
            activity?.onBackPressed()

        }

    }
}
