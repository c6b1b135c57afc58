/*
 * Reads hardware identifiers from android.os.Build and this app's version details from its own
 * PackageInfo, which is reloaded on every version call.
 */
package device.info

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

class DeviceInfo(private val context: Context)
{
    /**
     * Returns null, after printing the stack trace, when the package manager cannot find this
     * app's own package.
     */
    private fun loadPackageInfo(): PackageInfo?
    {
        var packageInfo: PackageInfo? = null

        try
        {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        }
        catch (e: PackageManager.NameNotFoundException)
        {
            e.printStackTrace()
        }

        return packageInfo
    }

    fun getBrand(): String = Build.BRAND
    fun getDevice(): String =  Build.DEVICE
    fun getManufacturer(): String = Build.MANUFACTURER
    fun getModel(): String = Build.MODEL
    fun getProduct(): String = Build.PRODUCT

    fun getVersionName(): String?
    {
        return loadPackageInfo()?.versionName
    }

    fun getVersionCode(): Long?
    {
        // longVersionCode exists only from API 28; older releases widen the int versionCode to
        // Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            loadPackageInfo()?.longVersionCode
        else
            loadPackageInfo()?.versionCode?.toLong()
    }

    fun getVersionLabel(): String?
    {
        val versionName = getVersionName()
        val versionCode = getVersionCode()

        if (versionName != null && versionCode != null)
            // For example, name 2.3 and code 45 give "2.3 (45)"; if either part is missing, the
            // label is null.
            return "$versionName ($versionCode)"

        return null
    }

    fun getAppId(): String
    {
        return "com.example.vallevel"
    }
}
