/*
 * Moves SSO company configurations between screens as Gson JSON strings in Intent extras. A caller
 * starts the companies list activity for result with the list encoded under one key. That activity
 * returns the picked company under another key through finishWithCompany, and the caller decodes
 * it with getCompanyFromIntent. Each put helper must be paired with its matching get helper, since
 * each get reads only the key its partner writes.
 */
package sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth.model.AuthConfig
import com.tortevio.unified.mvvm.authentication.ssocompanieslist.SsoCompaniesListActivity
import com.google.gson.Gson

class SsoCompaniesIntents {

    companion object SsoCompaniesExtras {

        fun getCompaniesFromIntent(intent: Intent?): List<AuthConfig> {
            // A null intent yields an empty list; otherwise the list keeps the order of the JSON
            // array.
            if (intent == null)
                return listOf()
            val json = intent.getStringExtra("EXTRA_SSO_COMPANIES_LIST_KEY")
            return Gson().fromJson(
                json,
                Array<AuthConfig>::class.java
            ).toList()
        }

        fun putCompaniesExtra(intent: Intent?, ssoCompaniesList: List<AuthConfig>) {
            // The list is serialized even when intent is null, and the JSON is then dropped.
            val json = Gson().toJson(ssoCompaniesList)
            intent?.putExtra("EXTRA_SSO_COMPANIES_LIST_KEY", json)
        }

        fun getCompanyFromIntent(intent: Intent?): AuthConfig? {
            // A null intent gives null; otherwise the extra is decoded as a single AuthConfig.
            if (intent == null)
                return null
            val json = intent.getStringExtra("EXTRA_SSO_COMPANY_KEY")
            return Gson().fromJson(
                json,
                AuthConfig::class.java
            )
        }

        fun putCompanyExtra(intent: Intent?, company: AuthConfig?) {
            // Gson writes a null company as the JSON text null, which getCompanyFromIntent decodes
            // back to null.
            val json = Gson().toJson(company)
            intent?.putExtra("EXTRA_SSO_COMPANY_KEY", json)
        }

        fun startCompaniesListForResult(
            context: Context?,
            fragment: Fragment,
            ssoCompaniesList: List<AuthConfig>
        ) {
            val intent = Intent(context, SsoCompaniesListActivity::class.java)
            putCompaniesExtra(intent, ssoCompaniesList)
            // 300: request code for the SSO companies list
            fragment.startActivityForResult(intent, 300)
        }

        fun finishWithCompany(activity: Activity?, company: AuthConfig?) {
            val changeCompanyIntent = Intent()
            putCompanyExtra(changeCompanyIntent, company)
            // Returns RESULT_OK with the company extra; a null activity skips both setting the
            // result and finishing.
            activity?.setResult(Activity.RESULT_OK, changeCompanyIntent)
            activity?.finish()
        }
    }

}
