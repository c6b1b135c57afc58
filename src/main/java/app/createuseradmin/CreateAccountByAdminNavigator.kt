/*
 * Navigates into the admin create-account screen: it starts that screen's activity, swaps in its
 * fragment with a company attached, and finishes activities. The company crosses into the fragment
 * as Gson JSON under one private Bundle key. putCompanyExtra writes it and getCompanyExtra reads
 * it back.
 */
package app.createuseradmin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fleet2.Company2
import app.i18n.replaceFragment
import com.tortevio.unified.mvvm.authentication.createaccountbyadmin.CreateAccountByAdminActivity
import com.tortevio.unified.mvvm.authentication.createaccountbyadmin.CreateAccountByAdminFragment
import com.google.gson.Gson

class CreateAccountByAdminNavigator {
    companion object {
        private const val EXTRA_CREATE_ACCOUNT_BY_ADMIN_COMPANY_KEY = "EXTRA_CREATE_ACCOUNT_BY_ADMIN_COMPANY_KEY"

        /**
         * A null bundle and a missing key both give null: getString returns null for a missing
         * key, and Gson returns null for null input.
         */
        fun getCompanyExtra(bundle: Bundle?): Company2? {
            return bundle?.let {
                Gson().fromJson(it.getString(EXTRA_CREATE_ACCOUNT_BY_ADMIN_COMPANY_KEY), Company2::class.java)
            }
        }

        /**
         * context is used only to build the Intent. The launch goes through fragment, so a null
         * fragment starts nothing.
         */
        fun startCreateAccountActivity(context: Context, fragment: Fragment?) {
            val intent = Intent(context, CreateAccountByAdminActivity::class.java)
            fragment?.startActivity(intent)
        }

        fun openCreateAccountFragment(fragment: Fragment?, company: Company2?) {
            val createAccountByAdminFragment = CreateAccountByAdminFragment()
            val extra = Bundle()
            // A null company leaves the bundle empty, so getCompanyExtra on the new fragment's
            // arguments returns null.
            putCompanyExtra(extra, company)
            createAccountByAdminFragment.arguments = extra
            fragment?.replaceFragment(createAccountByAdminFragment)
        }

        fun finishActivity(activity: Activity) {
            activity.finish()
        }

        private fun putCompanyExtra(bundle: Bundle, company: Company2?) {
            company?.let {
                bundle.putString(EXTRA_CREATE_ACCOUNT_BY_ADMIN_COMPANY_KEY, Gson().toJson(it))
            }
        }

        fun finishHostActivity(activity: Activity) {
            activity.finish()
        }

    }


}
