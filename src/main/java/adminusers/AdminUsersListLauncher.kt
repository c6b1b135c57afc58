/*
 * Opens the admin users list screen from a fragment and carries data both ways on Intents as Gson
 * JSON strings. The caller runs startForResult. The opened activity reads its input with
 * getInputDataExtra and ends with finishWithAdminUser. The caller then reads the chosen item with
 * getAdminUserExtra in its result callback. Request code 40210 and result code 100 are the values
 * the two sides must match on.
 */
package adminusers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.model3.MachineWithIds
import com.tortevio.unified.mvvm.other.adminuserslist.AdminUsersListActivity
import com.google.gson.Gson

class AdminUsersListLauncher {

    companion object {
        fun startForResult(
            context: Context,
            fragment: Fragment,
            input: AdminUsersListInputDataContainer?,
        ) {
            val intent = Intent(context, AdminUsersListActivity::class.java)
            putInputDataExtra(intent, input)
            // The result arrives in this fragment's onActivityResult with request code 40210.
            fragment.startActivityForResult(intent, 40210)
        }

        fun getInputDataExtra(intent: Intent?): AdminUsersListInputDataContainer? {
            // A null intent or a missing key yields null, and a null input was never written as an
            // extra.
            return if (intent?.hasExtra("EXTRA_ADMIN_USERS_LIST_INPUT_DATA_CONTAINER_KEY") == true) {
                Gson().fromJson<AdminUsersListInputDataContainer>(
                    intent.getStringExtra("EXTRA_ADMIN_USERS_LIST_INPUT_DATA_CONTAINER_KEY"),
                    AdminUsersListInputDataContainer::class.java
                )
            } else {
                null
            }
        }

        fun finishWithAdminUser(activity: Activity, adminUser: MachineWithIds) {
            val intent = Intent()
            putAdminUserExtra(intent, adminUser)
            // The result code is 100, not RESULT_OK, so callers must compare against 100.
            activity.setResult(100, intent)
            activity.finish()
        }

        fun getAdminUserExtra(intent: Intent?): MachineWithIds? {
            // There is no hasExtra check: a missing extra gives a null string, which Gson's
            // fromJson returns as null.
            return Gson().fromJson(
                intent?.getStringExtra("EXTRA_ADMIN_USERS_LIST_USER_KEY"),
                MachineWithIds::class.java
            )
        }

        private fun putInputDataExtra(intent: Intent, input: AdminUsersListInputDataContainer?) {
            // A null input adds no extra, and getInputDataExtra then reads it back as null.
            input?.let {
                intent.putExtra(
                    "EXTRA_ADMIN_USERS_LIST_INPUT_DATA_CONTAINER_KEY",
                    Gson().toJson(it)
                )
            }
        }

        private fun putAdminUserExtra(intent: Intent, adminUser: MachineWithIds) {
            intent.putExtra("EXTRA_ADMIN_USERS_LIST_USER_KEY", Gson().toJson(adminUser))
        }
    }
}
