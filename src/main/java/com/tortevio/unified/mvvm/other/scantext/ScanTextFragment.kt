/*
 * Runs a text scan on top of the shared ScanFragment base. The header and placeholder are read
 * from the launching intent and handed to ScanTextViewModel, and each scan result ends the
 * activity through the launcher.
 */
package com.tortevio.unified.mvvm.other.scantext

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.tortevio.unified.mvvm.common.scanview.ScanFragment
import scan.text.ScanTextLauncher
import scan.text.ScanTextViewModel

class ScanTextFragment : ScanFragment<ScanTextViewModel>(ScanTextViewModel::class) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val header = ScanTextLauncher.getHeaderFromIntent(activity?.intent)
        val placeholder = ScanTextLauncher.getPlaceholderFromIntent(activity?.intent)
        viewModel.publishTexts(header, placeholder)

        // Starts only after publishTexts, so the texts are set before results are watched.
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.results.observe(this,
            Observer {
                // requireActivity throws if a result arrives while the fragment is detached.
                ScanTextLauncher.finishWithResult(requireActivity(), it)
            }
        )
    }
}
