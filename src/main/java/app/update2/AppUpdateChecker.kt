/*
 * Checks whether the installed version is older than the required or latest version the repository
 * reports, and tells the listener. start() runs fetchVersionInfo, which requests the version
 * information on an IO thread and hands it to checkVersion on the main thread. Fetch errors are
 * dropped. checkVersion uses isVersionAtMost to call onVersionOutdated when the required version
 * is not met. Otherwise it calls onUpdateRecommended when the latest version is not met, and else
 * does nothing.
 */
package app.update2

import android.content.Context
import app.auth3.AuthRepository
import app.model4.VersionInfo
import app.update.UpdatePrompter
import app.util.NetworkUtils
import device.info.DeviceInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppUpdateChecker(private val context: Context) : KoinComponent, UpdateChecker {

    private val versionRepository by inject<AuthRepository>()
    private val configStore by inject<DeviceInfo>()
    private val preferencesStore by inject<UpdatePrompter>()
    /**
     * The listener is read only when a result arrives, so one set after start() still gets it;
     * while null, results are dropped.
     */
    private var listener: UpdateListener? = null
    /**
     * Each new fetch disposes the pending one, so only the latest response reaches checkVersion.
     */
    private var updateDisposable: Disposable? = null

    private fun checkVersion(versionInfo: VersionInfo) {
        val currentVersion = configStore.getVersionName()?.trim() ?: ""
        // A missing or blank version name ends the check without any callback.
        if (currentVersion.isEmpty()) {
            return
        }
        // For example, required 2.4.0 against current 2.3.1 gives false, so the version is
        // outdated; the recommendation check runs only once the required version is met.
        if (!isVersionAtMost(currentVersion, versionInfo.requiredMajor, versionInfo.requiredMinor, versionInfo.requiredMaintenance)) {
            listener?.onVersionOutdated(this, versionInfo)
        } else {
            if (!isVersionAtMost(currentVersion, versionInfo.latestMajor, versionInfo.latestMinor, versionInfo.latestMaintenance)) {
                listener?.onUpdateRecommended(this, versionInfo)
            }
        }
    }

    private fun fetchVersionInfo() {
        // Without a network nothing is requested and no callback fires.
        if (NetworkUtils.isNetworkAvailable(context)) {
            updateDisposable?.dispose()
            updateDisposable = versionRepository.getAppInfo(configStore.getAppId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ versionInfo ->
                        checkVersion(versionInfo)
                    }, {
                        // Errors while fetching the version information are ignored
                    })

        }
    }

    override fun setListener(listener: UpdateListener?) {
        this.listener = listener
    }

    override fun start() {
        fetchVersionInfo()
    }

    /**
     * Returns true when major.minor.maintenance is less than or equal to currentVersion. Missing
     * parts of currentVersion count as 0, so "3" acts as 3.0.0. Parts after the third are ignored,
     * and each part must parse as an Int.
     */
    fun isVersionAtMost(currentVersion: String, major: Int, minor: Int, maintenance: Int): Boolean {
        val parts = currentVersion.split(".")
        val version = parts[0].toInt()
        val year = if (parts.size > 1) parts[1].toInt() else 0
        val maint = if (parts.size > 2) parts[2].toInt() else 0

        // For example, 2.3.2 against current 2.3.1 has equal major and minor, and 2 <= 1 fails, so
        // the result is false.
        return (major <= version
                && (major != version || minor <= year)
                && (major != version || minor != year || maintenance <= maint))
    }
}
