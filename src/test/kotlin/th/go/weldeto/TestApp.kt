package th.go.weldeto

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import backend.DOPBackend

import kotlin.random.Random

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import th.go.weldeto.services.DOPServices
import th.go.weldeto.services.DOPServices2
import th.go.weldeto.services.DOPServicesRegistration

/** The stand-in back end, started once for the run; the services' baseUrl settings point at it. */
object TestBackend {
    /**
     * Lazy, so the server starts at the first use() and every later test in the same JVM shares it
     * and its port.
     */
    private val server by lazy { DOPBackend().start() }

    fun use(): DOPBackend {
        DOPServices.baseUrl = server.baseUrl
        DOPServices2.baseUrl = server.baseUrl
        DOPServicesRegistration.baseUrl = server.baseUrl
        return server
    }
}

/** Runs the main looper until done() holds, while answers come in from the back end. */
fun idleUntil(done: () -> Boolean) {
    // The 15 s limit covers the splash delay of about 3 s plus back-end replies. Past it, check
    // throws IllegalStateException with "timed out".
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        // Replies arrive on other threads, so one idle() can miss them. The loop runs the main
        // looper, tests done(), and then sleeps 20 ms before trying again.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

/** Creates, starts and resumes the activity that the intent names, as Android does. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> start(intent: Intent, caller: Activity? = null): T {
    val type = Class.forName(intent.component!!.className) as Class<T>
    val controller = Robolectric.buildActivity(type, intent)
    // Set before setup() so getCallingActivity() gives the caller during create, as with
    // startActivityForResult.
    caller?.let { shadowOf(controller.get()).setCallingActivity(ComponentName(it, it.javaClass)) }
    val activity = controller.setup().get()
    // Runs what onCreate, onStart and onResume posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** Opens the launcher activity that the manifest names and follows the splash screen to the next screen. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val splash = start<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    // The splash screen starts the next screen from its own timer thread, after about 3 s.
    var next: Intent? = null
    idleUntil {
        next = shadowOf(splash).nextStartedActivity
        next != null
    }
    return start(next!!)
}

/** The text of the snackbar that the activity shows, if any. */
fun snackbarText(activity: Activity): String? =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

fun <T : View> Activity.view(id: Int): T = findViewById(id)

/** Registers a new user with the back end, logs in as it through the app's service and saves the session as LoginActivity does. */
fun logInAsNewUser(password: String = "secret1"): String {
    // A random 13-digit id, so each call registers a user of its own.
    val id = Random.nextLong(1_000_000_000_000L, 9_999_999_999_999L).toString()
    // These area codes decide the profile's province and tambol names that UserProfileTest
    // expects.
    val form = FormBody.Builder().add("id", id).add("password", password).add("prefix", "3").add("name", "สมชาย")
        .add("lastname", "ใจดี").add("province", "10").add("ampur", "1001").add("tambol", "100101").build()
    // Only closed to free the connection; the answer is not read.
    OkHttpClient().newCall(Request.Builder().url(TestBackend.use().baseUrl + "api/auth/register").post(form).build()).execute().close()
    val session = DOPServices.instance.login(id, password).blockingFirst()
    DOPApp.instance.token = session.token
    DOPApp.instance.name = session.name
    DOPApp.instance.lastname = session.lastname
    DOPApp.instance.savePref()
    return id
}

/** Checks that the box under root shows and hides the password fields as text, keeping their text class. */
fun assertShowPasswordSwitches(root: View, box: Int, vararg fields: Int) {
    root.findViewById<CheckBox>(box).isChecked = true
    // TYPE_CLASS_TEXT (0x01) or VISIBLE_PASSWORD (0x90) gives 0x91. Unchecked, PASSWORD (0x80)
    // gives 0x81.
    for (id in fields) assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, root.findViewById<EditText>(id).inputType)
    root.findViewById<CheckBox>(box).isChecked = false
    for (id in fields) assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, root.findViewById<EditText>(id).inputType)
}

/** The title of the dialog shown last, of either AlertDialog kind. */
fun latestDialogTitle(): String? = org.robolectric.shadows.ShadowDialog.getLatestDialog()
    ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()
