/*
 * Opens developer-facing screens by creating a new fragment and passing it to replaceFragment on
 * the calling fragment. Only the stub-items screen takes input. Its group is stored as Gson JSON
 * in the fragment's arguments by putApiStubGroup and read back by getApiStubGroup under the same
 * key.
 */
package app.navigation3

import android.os.Bundle
import androidx.fragment.app.Fragment
import stubs.ApiStubArguments
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.other.apistubs.apistubgroups.APIStubGroupsFragment
import com.tortevio.unified.mvvm.other.apistubs.apistubitems.APIStubItemsFragment
import com.tortevio.unified.mvvm.settings.developersettings.developersettingslist.DeveloperSettingsListFragment
import com.tortevio.unified.mvvm.settings.developersettings.testtvms.TestTableViewModelsListFragment
import com.google.gson.Gson

class ApiStubNavigator {
    companion object {

        fun navigateToApiStubGroups(fromFragment: Fragment) {
            val fragment = APIStubGroupsFragment()
            fromFragment.replaceFragment(fragment)
        }

        fun navigateToApiStubItems(fromFragment: Fragment, apiStubGroup: ApiStubArguments) {
            val fragment = APIStubItemsFragment()
            val args = Bundle()
            // The Bundle is attached before it is filled. The fragment holds that same object, so
            // the later put still reaches it.
            fragment.arguments = args

            args.putApiStubGroup(apiStubGroup)

            fromFragment.replaceFragment(fragment)

        }

        fun Bundle?.putApiStubGroup(apiStubGroup: ApiStubArguments?) {
            // A null receiver stores nothing. A null group is written as the JSON text null.
            this?.putString("EXTRA_API_STUBS_GROUP_KEY", Gson().toJson(apiStubGroup))
        }


        /**
         * Returns null when the Bundle is null or the key is absent.
         */
        fun Bundle?.getApiStubGroup(): ApiStubArguments? {
            return this?.getString("EXTRA_API_STUBS_GROUP_KEY")?.let { Gson().fromJson(it, ApiStubArguments::class.java) }
        }


        fun navigateToDeveloperSettings(fromFragment: Fragment) {
            val fragment = DeveloperSettingsListFragment()
            fromFragment.replaceFragment(fragment)
        }


        fun navigateToTestTableViewModels(fromFragment: Fragment) {
            val fragment = TestTableViewModelsListFragment()
            fromFragment.replaceFragment(fragment)
        }
    }
}
