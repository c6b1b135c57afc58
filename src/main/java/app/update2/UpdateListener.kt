/*
 * Receives check results: version below required, or only below latest.
 */
package app.update2

import app.model4.VersionInfo

interface UpdateListener {
    fun onVersionOutdated(updateChecker: UpdateChecker, versionInfo: VersionInfo)
    fun onUpdateRecommended(updateChecker: UpdateChecker, versionInfo: VersionInfo)
}
