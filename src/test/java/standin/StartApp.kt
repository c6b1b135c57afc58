package standin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.tortevio.unified.mvvm.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (not a test; surefire runs it only when named): the stand-in server on the app's login
 * host, then the launcher activity on the manifest's Application, as a device starts them; prints the screen it
 * comes to and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = startLoginHost(System.getProperty("fleet.data", "stubs/server/fleet-data.json"), "target/fleet-requests.log")
        try {
            installStartupProvider()
            var screen: Activity = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
            System.getProperty("fleet.login")?.let { screen = logIn(screen, it, System.getProperty("fleet.password").orEmpty()) }
            println("Screen: ${screen.javaClass.name}")
            texts(screen.window.decorView).forEach { println("  $it") }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                println("Dialog:")
                texts(dialog).forEach { println("  $it") }
            }
            val view = screen.window.decorView
            val picture = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            server.stop()
        }
    }}
