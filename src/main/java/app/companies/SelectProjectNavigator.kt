/*
 * Passes data into and out of SelectProjectActivity as JSON strings in Intent extras. A caller
 * opens the screen with start or startFromFragment, which pack the options into a
 * SelectProjectInputDataContainer. The screen reads them back with getInputData and hands the
 * chosen project back through returnResult, which the caller decodes with getTicketProject. Each
 * put and get pair uses the same private key, so changing one key without the other breaks the
 * exchange.
 */
package app.companies

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.ticket.ProjectSummary
import com.tortevio.unified.mvvm.workordermodule.selectproject.SelectProjectActivity
import com.google.gson.Gson

class SelectProjectNavigator {
    companion object {
        private const val SELECT_PROJECT_INPUT_DATA_CONTAINER_KEY = "SELECT_PROJECT_INPUT_DATA_CONTAINER_KEY"
        private const val SELECT_PROJECT_TICKET_PROJECT_KEY = "SELECT_PROJECT_TICKET_PROJECT_KEY"

        /**
         * Puts the chosen project into the result Intent, sets result code 8002 and closes the
         * activity. A null project leaves the extra absent, so getTicketProject on that result
         * returns null.
         */
        fun returnResult(activity: Activity, ticketProject: ProjectSummary?) {
            val returnIntent = Intent()

            putTicketProject(returnIntent, ticketProject)

            activity.setResult(8002, returnIntent)
            activity.finish()
        }

        fun getInputData(intent: Intent?): SelectProjectInputDataContainer? {
            if (intent == null) return null

            val inputDataString = intent.getStringExtra(SELECT_PROJECT_INPUT_DATA_CONTAINER_KEY)

            // Gson returns null for a null string, so a missing extra gives null rather than an
            // exception.
            return Gson().fromJson(inputDataString, SelectProjectInputDataContainer::class.java)
        }

        fun getTicketProject(intent: Intent?): ProjectSummary? {
            if (intent == null) return null

            val ticketProjectString = intent.getStringExtra(SELECT_PROJECT_TICKET_PROJECT_KEY)

            return Gson().fromJson(ticketProjectString, ProjectSummary::class.java)
        }

        fun start(activity: Activity, title: String, description: String?, shouldDisplayTotalNumbers: Boolean, shouldDisplayAllProjects: Boolean, shouldDisplayTreeNavigation: Boolean) {
            val intent = Intent(activity, SelectProjectActivity::class.java)

            putInputData(
                    intent,
                    SelectProjectInputDataContainer(title, description, shouldDisplayTotalNumbers, shouldDisplayAllProjects, shouldDisplayTreeNavigation)
                        )

            // Request code 8001 comes back to the caller's onActivityResult. startFromFragment
            // uses the same code.
            activity.startActivityForResult(intent, 8001)
        }

        fun startFromFragment(context: Context?, fragment: Fragment, title: String, description: String?, shouldDisplayTotalNumbers: Boolean, shouldDisplayAllProjects: Boolean, shouldDisplayTreeNavigation: Boolean) {
            val intent = Intent(context, SelectProjectActivity::class.java)

            putInputData(
                    intent,
                    SelectProjectInputDataContainer(title, description, shouldDisplayTotalNumbers, shouldDisplayAllProjects, shouldDisplayTreeNavigation)
                        )

            // Starting through the fragment sends the result to the fragment's own
            // onActivityResult, not only to its host activity.
            fragment.startActivityForResult(intent, 8001)
        }

        /**
         * A null container adds no extra, so getInputData on the receiving side returns null.
         */
        fun putInputData(data: Intent, inputData: SelectProjectInputDataContainer?) {
            inputData?.let {
                data.putExtra(SELECT_PROJECT_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it))
            }
        }


        fun putTicketProject(data: Intent, ticketProject: ProjectSummary?) {
            ticketProject?.let {
                data.putExtra(SELECT_PROJECT_TICKET_PROJECT_KEY, Gson().toJson(it))
            }
        }
    }
}
