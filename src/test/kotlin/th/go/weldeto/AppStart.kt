package th.go.weldeto

import android.app.Activity
import android.content.Intent

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import com.google.android.material.navigation.NavigationView

/**
 * The app's start, run in Robolectric: `mvn -q test -Dtest=AppStart`. It opens the launcher
 * activity that the manifest names, lets the splash screen run its course and prints what the main
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val main = launch() as MainActivity
        println("screen: " + main.javaClass.simpleName)
        println("title: " + main.title)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        println("drawer: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title.toString() })
    }

    companion object {
        /** Starts the launcher activity and returns the activity that it hands on to, set up and shown. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity = start(intent)
            // The splash screen starts the next screen from its own timer thread, after about 3 s.
            val deadline = System.currentTimeMillis() + 10_000
            var next: Intent? = null
            while (next == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(100)
                next = shadowOf(activity).nextStartedActivity
            }
            return start(next!!)
        }

        fun start(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return activity
        }
    }
}
