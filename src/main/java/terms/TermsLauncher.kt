/*
 * Builds and reads the intents that open TermsAndConditionsActivity, carrying a TermsType as a
 * Gson JSON string under one private extra key. createIntent and startForResult write the type
 * through putTermsType, and the launched screen reads it back with parseTermsType. Both sides must
 * use this class so the key and encoding match.
 */
package terms

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.tortevio.unified.mvvm.other.termsandconditions.TermsAndConditionsActivity
import com.google.gson.Gson

class TermsLauncher {

    companion object {

        private const val EXTRA_TERMS_TYPE_KEY = "EXTRA_TERMS_TYPE_KEY"

        /**
         *  Read [TermsType] from intent parameters
         *
         *  @return the stored terms type, or null when there is no intent
         */
        fun parseTermsType(intent : Intent?) : TermsType? {
            if (intent == null) {
                return null
            }

            return Gson().fromJson(
                intent.getStringExtra(EXTRA_TERMS_TYPE_KEY),
                TermsType::class.java
            )
        }

        /**
         *  Start [TermsAndConditionsActivity]
         */
        fun startForResult(
            context : Context,
            fragment: Fragment,
            termsType: TermsType,
            isOnboarding: Boolean) {
            // The result comes back to the fragment's onActivityResult under request code 9010, so
            // the receiving code must check that same number.
            fragment.startActivityForResult(
                this.createIntent(
                    context = context,
                    termsType = termsType,
                    isOnboarding = isOnboarding
                ), 9010
            )
        }

        /**
         *  Put termsType in intent parameters
         */
        fun putTermsType (data : Intent, termsType : TermsType?) {
            // A null termsType leaves the intent untouched, so parseTermsType on that intent later
            // returns null.
            termsType?.let {
                data.putExtra(
                    EXTRA_TERMS_TYPE_KEY, Gson().toJson(
                        it
                    )
                )
            }
        }

        /**
         *  Create [TermsAndConditionsActivity] intent
         */
        fun createIntent(
            context: Context,
            termsType: TermsType,
            isOnboarding: Boolean
        ): Intent {

            val intent = Intent(context, TermsAndConditionsActivity::class.java)

            // add extra data
            putTermsType(intent, termsType)

            // In onboarding, NEW_TASK with CLEAR_TASK makes the terms screen the only activity in
            // a fresh task. NO_HISTORY drops it from the back stack once it is left, and
            // NO_ANIMATION skips the transition. Otherwise the flags are left at their defaults.
            if (isOnboarding) {
                intent.flags  =
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            }

            return intent
        }
    }
}
