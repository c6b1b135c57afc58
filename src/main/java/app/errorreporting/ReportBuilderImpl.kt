/*
 * Builds the text sections of crash reports from the Session and DeviceInfo each time a property
 * is read, so the values are never cached. Each section starts with a newline and eight spaces and
 * ends with ";", a newline and eight spaces. This matches the indentation of the triple-quoted
 * templates the sections are placed into. The reporters above read only userIdentifier, serverInfo
 * and appInfo.
 */
package app.errorreporting

import app.profile.fullName
import app.session.Session
import device.info.DeviceInfo
import java.io.PrintWriter
import java.io.StringWriter

class ReportBuilderImpl(
    private val apiCoordinator: Session,
    private val configuration: DeviceInfo,
) : ReportBuilder {
    override val userIdentifier: String
        get() {
            // No login info, or a null userId, gives "LoggedOut".
            val identifier = apiCoordinator
                .getLoginInfo()?.userId?.toString() ?: "LoggedOut"
            return "\n        User identifier: $identifier;\n        "
        }

    override val userName: String
        get() {
            // No profile gives "LoggedOut", while a profile with a null fullName gives an empty
            // name.
            val userName = apiCoordinator.getUserProfile()?.let { it.fullName ?: "" } ?: "LoggedOut"
            return "\n        User name: $userName;\n        "
        }

    override val serverInfo: String
        get() {
            // A null server URL leaves the field empty after "Server: ".
            val avatarUrl = apiCoordinator.getCurrentServerUrl()

            return "\n        Server: ${avatarUrl ?: ""};\n        "
        }

    override val appInfo: String
        get() {
            return configuration.let {
                val applicationName = it.getAppId()
                val version = it.getVersionLabel()
                "\n        App Identifier: $applicationName;" +
                        "\n        Version: $version;" +
                        "\n        "
            }
        }

    override val deviceInfo: String
        get() {
            // Each device field is read once through DeviceInfo and placed on its own labelled
            // line.
            return configuration.let {
                val device = it.getDevice()
                val brand = it.getBrand()
                val manufacturer = it.getManufacturer()
                val model = it.getModel()
                val product = it.getProduct()
                "\n        Device: $device;" +
                        "\n        Brand: $brand;" +
                        "\n        Manufacturer: $manufacturer;" +
                        "\n        Model: $model;" +
                        "\n        Product: $product;" +
                        "\n        "
            }
        }

    override fun getStackTraceText(t: Throwable?): String {
        // A null throwable prints nothing, so the section holds only its label.
        val stackTrace = StringWriter().apply { t?.printStackTrace(PrintWriter(this)) }
        return "\n        Stack trace:\n        $stackTrace;\n        "
    }
}
