/*
 * Opens the user organizations list fragment with its input passed as JSON in the fragment
 * arguments. createFragment serializes the container with Gson under one key, and fromBundle reads
 * that key back on the receiving side. Writer and reader must share the key and the class.
 */
package organizations

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.common.organizationslist.UserOrganizationsListFragment
import com.google.gson.Gson

class OrganizationsListNavigator {

    companion object {

        /**
         * A null bundle gives null. So does a missing key, because getString returns null and Gson
         * then yields null.
         */
        fun fromBundle(bundle: Bundle?): OrganizationsInputDataContainer? {
            return bundle?.let {
                Gson().fromJson(it.getString("EXTRA_ORGANIZATIONS_INPUT_DATA_CONTAINER_KEY"), OrganizationsInputDataContainer::class.java)
            }
        }

        fun navigate(fromFragment: Fragment, organizationsInputDataContainer: OrganizationsInputDataContainer?) {
            val fragment: Fragment = createFragment(organizationsInputDataContainer)
            fromFragment.replaceFragment(fragment)
        }

        fun createFragment(organizationsInputDataContainer: OrganizationsInputDataContainer?): Fragment {
            val fragment: Fragment = UserOrganizationsListFragment()
            val fragmentBundle = Bundle()

            fragmentBundle.putOrganizationsInput(organizationsInputDataContainer)

            fragment.arguments = fragmentBundle
            return fragment
        }

        /**
         * A null input writes nothing, so a later fromBundle on these arguments returns null.
         */
        private fun Bundle.putOrganizationsInput(input: OrganizationsInputDataContainer?) {
            input?.let {
                putString("EXTRA_ORGANIZATIONS_INPUT_DATA_CONTAINER_KEY", Gson().toJson(it))
            }
        }
    }
}
