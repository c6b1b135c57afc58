/*
 * Hosts a fixed bottom-sheet layout in an activity whose base context is passed through the
 * injected locale wrapper before anything is created. The screen is locked to portrait on every
 * Android version except 8.0, and Back closes fragments before it closes the activity.
 */
package app.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.locale.LocaleContextWrapper
import com.tortevio.vallevel.R
import org.koin.android.ext.android.inject

abstract class BottomSheetActivity : AppCompatActivity() {

    private val contextWrapper: LocaleContextWrapper by inject()

    //<editor-fold desc="Overrides">
    override fun attachBaseContext(context: Context?) {
        // The wrapper must be applied here, before onCreate inflates any resources, so that the
        // layout resolves against the wrapped context; Koin's inject is lazy, so this is where the
        // wrapper is first resolved.
        super.attachBaseContext(contextWrapper.wrapContext(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // на Android 8.0 (API 26) ориентацию не фиксируем
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.bottom_sheet_activity)
    }

    override fun onBackPressed() {
        // Each Back press pops one back-stack entry, and only an empty stack falls through to the
        // default behaviour of finishing the activity.
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else
            super.onBackPressed()
    }
    //</editor-fold>
}
