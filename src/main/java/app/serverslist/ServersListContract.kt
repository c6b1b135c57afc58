/*
 * Starts the server list screen and carries data in and out as Gson JSON strings in Intent extras.
 * startForResult stores the input container under the input key and launches ServersListActivity
 * from the fragment with request code 100, and the screen reads the container back with
 * getServersListInput. finishWithResult stores the output container under the output key, sets
 * result code 101 and finishes the activity. The caller then reads the result intent with
 * getServersListOutput.
 */
package app.serverslist

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.authentication.serverslist.ServersListActivity
import com.google.gson.Gson

class ServersListContract {

    companion object {

        private const val EXTRA_SERVERS_LIST_INPUT_DATA_CONTAINER_KEY = "EXTRA_SERVERS_LIST_INPUT_DATA_CONTAINER_KEY"
        private const val EXTRA_SERVERS_LIST_OUTPUT_DATA_CONTAINER_KEY = "EXTRA_SERVERS_LIST_OUTPUT_DATA_CONTAINER_KEY"

        private fun putServersListInput(intent: Intent?, serversListInputDataContainer : ServersListInputDataContainer){
            val json = Gson().toJson(serversListInputDataContainer)
            intent?.putExtra(EXTRA_SERVERS_LIST_INPUT_DATA_CONTAINER_KEY,json)
        }

        private fun putServersListOutput(intent: Intent?, serversListOutputDataContainer : ServersListOutputDataContainer?){
            // Gson writes a null container as the JSON text null, which getServersListOutput reads
            // back as null.
            val json = Gson().toJson(serversListOutputDataContainer)
            intent?.putExtra(EXTRA_SERVERS_LIST_OUTPUT_DATA_CONTAINER_KEY, json)
        }

        fun finishWithResult(activity : Activity?, outputData: ServersListOutputDataContainer?){
            val resultIntent = Intent()
            putServersListOutput(resultIntent, outputData)
            // The result code is 101, not Activity.RESULT_OK, so a caller that checks for
            // RESULT_OK will not see this result.
            activity?.setResult(101, resultIntent)
            activity?.finish()
        }

        fun getServersListInput(intent: Intent?): ServersListInputDataContainer? {
            intent ?: return null
            val json = intent.getStringExtra(EXTRA_SERVERS_LIST_INPUT_DATA_CONTAINER_KEY)
            // A missing extra gives a null string, and Gson.fromJson returns null for a null
            // string, so the caller gets null rather than an exception.
            return Gson().fromJson(json, ServersListInputDataContainer::class.java)
        }

        fun getServersListOutput(intent: Intent?): ServersListOutputDataContainer? {
            intent ?: return null
            val json = intent.getStringExtra(EXTRA_SERVERS_LIST_OUTPUT_DATA_CONTAINER_KEY)
            return Gson().fromJson(json, ServersListOutputDataContainer::class.java)
        }

        fun startForResult(context: Context?, fragment: Fragment, serversListInputDataContainer : ServersListInputDataContainer){
            val intent = Intent(context, ServersListActivity::class.java)
            putServersListInput(intent, serversListInputDataContainer)
            // The result arrives in this fragment's onActivityResult under request code 100.
            fragment.startActivityForResult(intent, 100)
        }
    }
}
