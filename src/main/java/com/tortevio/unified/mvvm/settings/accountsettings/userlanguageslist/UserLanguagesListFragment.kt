/*
 * Shows the language list from LanguageViewModel; any dismissEvent emission, whose payload is
 * ignored, restarts the app at the splash activity, and the toolbar home button goes back.
 */
package com.tortevio.unified.mvvm.settings.accountsettings.userlanguageslist

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.language.LanguageViewModel
import com.tortevio.unified.ApplicationObserver
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment

class UserLanguagesListFragment: SelectOptionsListFragment<LanguageViewModel>(LanguageViewModel::class){
    private fun refreshAppState(v: Void?) {
        ApplicationObserver.startSplashActivity()
    }

    private fun observeState() = viewModel.dismissEvent.observe(this, {
        refreshAppState(it)
    })

    /**
     * Returns true for every item, so all menu selections are consumed here; only home acts, and
     * nothing happens if the fragment has no activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        observeState()
        viewModel.start()
    }
}
