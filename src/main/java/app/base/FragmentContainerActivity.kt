/*
 * Hosts fragments in one container and shows a banner with the impersonated login while
 * impersonation is active. onCreate inflates the layout, turns off autofill on Android 8.1 and
 * subscribes one local broadcast receiver to the impersonation start and stop actions. The banner
 * is redrawn on every resume and on each of those broadcasts, and the receiver is removed in
 * onDestroy. Subclasses can hide the banner by overriding shouldShowBanner.
 */
package app.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import i18n.normalize
import app.locale.LocaleContextWrapper
import app.model.HighlightedText
import app.model.TextStyle
import app.model.TextStyler
import com.tortevio.vallevel.R
import impersonation.ImpersonationManager
import org.koin.android.ext.android.inject

abstract class FragmentContainerActivity : AppCompatActivity() {

    private val contextWrapper: LocaleContextWrapper by inject()
    private val sessionManager: ImpersonationManager by inject()
    private val bannerStyler: TextStyler by inject()

    /**
     * Receiver событий начала и окончания имперсонации.
     * <p/>
     * Обновляет плашку имперсонации.
     */
    private val impersonationReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            updateImpersonationBanner()
        }
    }

    //<editor-fold desc="Overrides">
    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(contextWrapper.wrapContext(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_container_activity)
        applyAutofillWorkaround()
        // Registering in onCreate and unregistering in onDestroy keeps the receiver active while
        // the activity is paused or stopped, so the banner also updates in the background.
        registerImpersonationReceivers()
    }

    override fun onResume() {
        super.onResume()
        // The receiver sees only broadcasts sent after it is registered, so this refresh picks up
        // an impersonation state that was set before this activity was created.
        updateImpersonationBanner()
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    override fun onDestroy() {
        // A single call removes the receiver from both actions; otherwise the process-wide
        // LocalBroadcastManager would keep referencing the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(impersonationReceiver)
        super.onDestroy()
    }
    //</editor-fold>

    fun showFragment(fragment: Fragment) {
        // The fragment is added on top of any fragment already in the container. Because it is not
        // put on the back stack, onBackPressed cannot pop it. The commit is scheduled rather than
        // run at once.
        val transaction = supportFragmentManager.beginTransaction()

        transaction.add(R.id.fragmentContainer, fragment)
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.commit()
    }

    //<editor-fold desc="Impersonation banner">
    /**
     * Нужно ли показывать "плашку", что имперсонация активирована.
     * <p/>
     * По умолчанию "true".
     */
    open fun shouldShowBanner(): Boolean = true

    private fun updateImpersonationBanner() {
        // When this returns false, neither branch runs, and the banner keeps the visibility set in
        // the layout.
        if (shouldShowBanner()) {
            if (sessionManager.isImpersonating) {
                // показываем плашку, что имперсонация стартовала
                val session = sessionManager.getSession()

                // With no session the login becomes empty. For example, a login of "demo" is put
                // into the localized template's placeholder, and that same substring is bolded.
                val representationList = session?.login ?: ""
                val usedItem: List<HighlightedText> = listOf(HighlightedText(representationList, shouldBold = true))
                val message: String = String.format(normalize("impersonation_active_representation"), representationList)
                bannerStyler.updateTextView(
                    findViewById<TextView>(R.id.informationTextView),
                    TextStyle.subtitle,
                    message,
                    usedItem,
                    isLighted = true
                )

                findViewById<TextView>(R.id.informationTextView).visibility = View.VISIBLE
            } else {
                // убираем плашку, что имперсонация стартовала
                findViewById<TextView>(R.id.informationTextView).visibility = View.GONE
            }
        }
    }

    /**
     * Отключает автозаполнение для окна на Android 8.1 (API 27).
     */
    private fun applyAutofillWorkaround() {
        // The check is an exact match, so only API 27 is affected. NO_EXCLUDE_DESCENDANTS removes
        // the whole window's view tree from autofill.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }
    //</editor-fold>

    private fun registerImpersonationReceivers() {
        // Both actions trigger the same refresh, which reads the current state from sessionManager
        // rather than from the intent.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(impersonationReceiver, IntentFilter("ImpersonationStarted"))

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(impersonationReceiver, IntentFilter("ImpersonationStopped"))
    }
}
