/*
 * Sends the company types to log into and carries back the logged-in ones. startBraroVelLogin
 * stores the list and launches through the fragment with request code 200. The login screen calls
 * returnLoggedInPartnerCompanyTypes, which sets result code 301 and finishes, and the launcher
 * decodes the reply with getLoggedInPartnerCompanyTypes. Two separate extra keys keep the outbound
 * and returned lists apart.
 */
package partnerlogin

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.fleet2.PartnerCompanyType
import com.tortevio.unified.mvvm.brarovel.loginmanager.BraroVelLoginManagerActivity
import com.google.gson.Gson

/**
 * Passes partner company type lists to and from BraroVelLoginManagerActivity as Gson
 * JSON strings in intent extras.
 */
class PartnerLoginManager {
    companion object {
        private const val EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_PARTNER_COMPANY_TYPES_KEY = "EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_PARTNER_COMPANY_TYPES_KEY"
        private const val EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_LOGGED_IN_PARTNER_COMPANY_TYPES_KEY = "EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_LOGGED_IN_PARTNER_COMPANY_TYPES_KEY"

        private fun putPartnerCompanyTypes(dest: Intent, partnerCompanyTypes: List<PartnerCompanyType>) {
            dest.putExtra(
                EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_PARTNER_COMPANY_TYPES_KEY,
                Gson().toJson(partnerCompanyTypes)
            )
        }

        /**
         * A null intent yields an empty list; otherwise the JSON array stored by
         * putPartnerCompanyTypes is decoded back into the types in their stored order.
         */
        fun getPartnerCompanyTypes(src: Intent?): List<PartnerCompanyType> {
            if (src == null) {
                return emptyList()
            }

            return Gson().fromJson(
                src.getStringExtra(EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_PARTNER_COMPANY_TYPES_KEY),
                Array<PartnerCompanyType>::class.java
            ).toList()
        }

        private fun putLoggedInPartnerCompanyTypes(dest: Intent, loggedInPartnerCompanyTypes: List<PartnerCompanyType>) {
            dest.putExtra(
                EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_LOGGED_IN_PARTNER_COMPANY_TYPES_KEY,
                Gson().toJson(loggedInPartnerCompanyTypes)
            )
        }

        /**
         * Reads the list stored under the logged-in key, so it needs the result intent built by
         * returnLoggedInPartnerCompanyTypes; a null intent yields an empty list.
         */
        fun getLoggedInPartnerCompanyTypes(dest: Intent?): List<PartnerCompanyType> {
            if (dest == null) {
                return emptyList()
            }

            return Gson().fromJson(
                dest.getStringExtra(EXTRA_PARTNER_INTEGRATION_LOGIN_MANAGER_LOGGED_IN_PARTNER_COMPANY_TYPES_KEY),
                Array<PartnerCompanyType>::class.java
            ).toList()
        }

        fun startBraroVelLogin(activity: Activity, fragment: Fragment, partnerCompanyTypes: List<PartnerCompanyType>) {
            val intent = Intent(activity, BraroVelLoginManagerActivity::class.java)
            putPartnerCompanyTypes(intent, partnerCompanyTypes)

            // Launching through the fragment routes the result to that fragment's
            // onActivityResult, which must check for request code 200.
            fragment.startActivityForResult(
                intent,
                200
            )
        }

        fun returnLoggedInPartnerCompanyTypes(activity: Activity?, loggedInPartnerCompanyTypes: List<PartnerCompanyType>) {
            val intent = Intent()
            putLoggedInPartnerCompanyTypes(intent, loggedInPartnerCompanyTypes)
            // With a null activity, neither the result is set nor the activity finished.
            activity?.setResult(301, intent)
            activity?.finish()
        }
    }
}
