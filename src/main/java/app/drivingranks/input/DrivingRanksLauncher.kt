package app.drivingranks.input

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.drivingbehaviormodule.lanvelia.LanveLiaActivity
import com.google.gson.Gson

/**
 * Helper that starts LanveLia module and passes data that module needs and initially expects when it launches.
 */
class DrivingRanksLauncher {

    companion object {
        /**
         * Put and get both use this key, so they must stay in step.
         */
        private const val EXTRA_DRIVING_RANKS_INPUT_DATA_CONTAINER_KEY = "EXTRA_DRIVING_RANKS_INPUT_DATA_CONTAINER_KEY"

        /**
         * @param context Any [Context].
         * @param fragment From [Fragment].
         * @param lanveLiaInputDataContainer Data container with parameters for the initial data fetch.
         */
        fun launch(
            context: Context?,
            fragment: Fragment,
            lanveLiaInputDataContainer: DrivingRanksInputDataContainer
        ) {
            val intent = Intent(context, LanveLiaActivity::class.java)

            putInputDataContainer(
                intent = intent,
                lanveLiaInputDataContainer = lanveLiaInputDataContainer
            )

            // The activity is started from the fragment; the context is used only to build the
            // intent.
            fragment.startActivity(intent)
        }

        private fun putInputDataContainer(
            intent: Intent,
            lanveLiaInputDataContainer: DrivingRanksInputDataContainer?
        ) {
            // A null container leaves the extra unset, and reading it back then gives null.
            lanveLiaInputDataContainer?.let {
                // Passed as a Gson JSON string, so the container needs no Parcelable support.
                intent.putExtra(EXTRA_DRIVING_RANKS_INPUT_DATA_CONTAINER_KEY, Gson().toJson(it))
            }
        }

        /**
         * Gson returns null for a null string, so a missing intent or extra gives null.
         */
        fun getInputDataContainer(intent: Intent?): DrivingRanksInputDataContainer? {
            return Gson().fromJson(
                intent?.getStringExtra(EXTRA_DRIVING_RANKS_INPUT_DATA_CONTAINER_KEY),
                DrivingRanksInputDataContainer::class.java
            )
        }
    }
}
