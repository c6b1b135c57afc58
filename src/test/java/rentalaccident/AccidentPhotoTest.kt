/*
 * Drives the accident report form end to end under Robolectric against a local fleet server, and
 * checks the photo field's camera path. reportForm walks the car's menus to the form, grants
 * permissions and registers an activity that answers image-capture intents, so each test starts
 * from the same form. takePhoto picks "Take photo" and acts as the camera: it writes a small JPEG
 * to the file that the EXTRA_OUTPUT URI names and returns RESULT_OK. The tests then check the URI,
 * the path where the camera is refused, and that the submitted report carries the uploaded photo's
 * key. The server field is shared with the teardown so that each test's server is stopped.
 */
package rentalaccident

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.reportmenu.ReportMenuFragment
import commonscreens.quickAction
import mycar.myCarFromStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import settingsother.rows
import settingsother.shown
import settingsother.tapRow
import standin.follow
import standin.forgetFileProviderRoots
import standin.idleUntil
import standin.touch
import standin.texts
import stubs.server.FleetServer
import java.io.File

/**
 * From the start (my car's quick action "My car", its "Report...", "Machine accident report"): the photo
 * field's "Take photo" sends the camera a content URI in the app's pictures folder and the taken photo comes back to
 * the field; the report then goes out with that photo, uploaded first (File.asmx/Upload, multipart).
 */
@Config(qualifiers = "w400dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class AccidentPhotoTest {
    /**
     * Set by reportForm. It stays null if a test fails before that, so stop uses a safe call.
     */
    private var server: FleetServer? = null

    @After fun stop() { server?.stop() }

    /**
     * The details list of the last visible table fragment. last() throws if none is visible, so
     * call this only once the screen has its fragment.
     */
    private fun list(screen: FragmentActivity): RecyclerView = screen.supportFragmentManager.fragments
        .last { it is TableDetailsFragment<*> && it.isVisible }.requireView().findViewById(ViewIds.detailsRecyclerView)

    /** The accident report form as a user opens it for the car, on a device with a camera app and the permissions granted. */
    private fun reportForm(granted: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)): FragmentActivity {
        // The server is stored at once so that stop can end it even if a later step throws.
        val (standIn, myCar) = myCarFromStart()
        server = standIn
        // quickAction returns a pair whose second item is the screen it opened, here the car's
        // status screen.
        val status = quickAction(myCar, "My car").second as FragmentActivity
        tapRow(list(status), "Report...")
        // Asserts that the report menu is shown before its row is tapped, so a wrong screen fails
        // here rather than on a missing row.
        status.shown<ReportMenuFragment>()
        tapRow(list(status), "Machine accident report")
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted on the application's shadow, so screens started later see them.
        // Passing fewer names lets a test reach the refusal path.
        shadowOf(app).grantPermissions(*granted)
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the default category, so that
        // resolving an image-capture intent finds an activity.
        val camera = ComponentName("camera.app", "camera.app.Capture")
        shadowOf(app.packageManager).apply {
            setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        forgetFileProviderRoots()
        // follow returns the activity that the status screen started, which is the report form.
        return follow(status) as FragmentActivity
    }

    /** The photo field's add tile, then the dialog's "Take photo"; the camera's photo written to the URI it was given; that URI. */
    private fun takePhoto(form: FragmentActivity): Uri {
        // The form fills its rows after it starts, so idleUntil repeats the search for the row
        // holding the gallery add tile, then taps the tile to open the options dialog.
        idleUntil { rows(list(form)).firstNotNullOfOrNull { it.findViewById<View>(ViewIds.galleryAddLayout) } }.performClick()
        val options = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button must read "Take photo". If the dialog's buttons change, the test
        // stops here.
        assertEquals("Take photo", options.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Drains the started-for-result activities until it reaches the image-capture one,
        // skipping any that the form started before it.
        val camera = idleUntil {
            generateSequence { shadowOf(form).nextStartedActivityForResult }.firstOrNull { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        }
        // The URI the app gave the camera. A missing extra fails the test at once through the !!.
        val photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The camera writes its picture to the file that the URI names in the app's pictures folder.
        val file = File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!)
        // The app must have created the file before it started the camera. The path serves as the
        // failure message.
        assertTrue(file.toString(), file.isFile)
        // Writes a 64 by 48 JPEG at quality 90 into that file, so the form has a real image to
        // read back.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result intent is empty because the photo is already in the EXTRA_OUTPUT file, not in
        // the result data.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        return photo
    }

    @Test
    fun takePhotoSendsTheCameraToThePicturesFolderAndThePhotoComesBackToTheField() {
        val form = reportForm()
        val photo = takePhoto(form)
        // The URI must carry the app's provider authority and name a JPEG_-prefixed file under the
        // provider's pictures path.
        assertEquals("com.tortevio.vallevel.provider", photo.authority)
        assertTrue(photo.toString(), photo.path!!.startsWith("/pictures/JPEG_"))
        // Passes once a row shows both "Photos" and "1", meaning that the field counts the
        // returned photo.
        idleUntil { rows(list(form)).map { texts(it) }.firstOrNull { "Photos" in it && "1" in it } }
    }

    /** "Take photo" where the system's request allows the pictures but not the camera: no camera opens, a warning says why. */
    @Test
    fun takePhotoWithTheCameraRefusedOpensNoCamera() {
        // Only media access is granted, so asking for the camera goes through the system's
        // permission request.
        val form = reportForm(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))
        idleUntil { rows(list(form)).firstNotNullOfOrNull { it.findViewById<View>(ViewIds.galleryAddLayout) } }.let { touch(it) }
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // Waits for the runtime-permission request activity that the form starts.
        val asked = idleUntil { shadowOf(form).nextStartedActivity?.takeIf { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS } }
        val names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Answers each requested name: CAMERA is denied and every other name is granted. For
        // example, [CAMERA, READ_MEDIA_IMAGES] gives [DENIED, GRANTED].
        val results = IntArray(names.size) { if (names[it] == Manifest.permission.CAMERA) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
        // The names and results go back in the extras that the system request uses, so the
        // activity's permission callback sees this mixed answer.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
        // Guards that the request held at least one name besides CAMERA, so the case really is
        // part granted and part refused.
        assertTrue(names.toList().toString(), results.any { it == PackageManager.PERMISSION_GRANTED })
        // Waits, with the bound 5 passed to idleUntil, for a showing dialog whose message explains
        // the camera refusal.
        idleUntil(5) { ShadowAlertDialog.getLatestAlertDialog().takeIf { it.isShowing && "may not use the camera" in shadowOf(it).message.toString() } }
        // Drains every started activity. None of them may be an image capture.
        assertTrue(generateSequence { shadowOf(form).nextStartedActivity }.none { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }

    @Test
    fun theReportGoesOutWithItsUploadedPhoto() {
        val form = reportForm()
        takePhoto(form)
        // Waits until the photo is counted before submitting, so that the report cannot go out
        // without it.
        idleUntil { rows(list(form)).map { texts(it) }.firstOrNull { "Photos" in it && "1" in it } }
        // The first row with a text field takes the description, which the report body must then
        // carry.
        rows(list(form)).firstNotNullOf { it.findViewById<EditText>(ViewIds.editText) }.setText("Dent in the rear door")
        form.findViewById<View>(ViewIds.actionButton).performClick()

        // The trailing space in the match excludes any path that only starts with ReportAccident.
        val report = idleUntil { server!!.requests().firstOrNull { it.contains("VehicleControl.asmx/ReportAccident ") } }
        // single() also asserts that exactly one upload was made, for the one photo.
        val upload = server!!.requests().single { it.contains("File.asmx/Upload") }
        // The recorded upload must be a POST whose record ends in a byte count, so a body was
        // sent.
        assertTrue(upload, upload.startsWith("POST ") && upload.endsWith(" bytes"))
        // The files array must hold an object whose key is 32 lowercase hex characters, for
        // example "files":[{"key":"<32 hex>"}].
        assertTrue(report, Regex("\"files\":\\[\\{[^}]*\"key\":\"[0-9a-f]{32}\"").containsMatchIn(report))
        assertTrue(report, report.contains("\"description\":\"Dent in the rear door\""))
    }
}
