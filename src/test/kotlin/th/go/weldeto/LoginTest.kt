/*
 * Drives the login screen through Robolectric against TestBackend and checks what a login, a skip,
 * a logout or a restored session leaves behind: the app's token and names, the shared preferences,
 * the drawer's items and the next activity started. JUnit makes a new instance for each test
 * method, so the property initializers set up the backend, the app singleton and the preferences
 * object again for every test. Tests that stop the backend restart it on the same port in a
 * finally block, so the tests after them find it running.
 */
package th.go.weldeto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.navigation.NavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import th.go.weldeto.fragments.LoginFragment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Kept so that a test can stop the server and start it again.
     */
    private val backend = TestBackend.use()
    private val app = DOPApp.instance
    /**
     * The preferences file that DOPApp saves its session to. The tests read cfg_token and cfg_name
     * from it to check what was stored or cleared.
     */
    private val prefs = app.getSharedPreferences(DOPApp.cfg_sharepref_name, Context.MODE_PRIVATE)

    /**
     * The caller is passed to start along with the intent. The drawer test passes the main
     * activity and the intent that the main activity asked to start for a result.
     */
    private fun openLogin(caller: Activity? = null, intent: Intent = Intent(app, LoginActivity::class.java)): LoginActivity =
        start(intent, caller)

    /**
     * Types USER and the given password, then taps sign-in. The answer comes back later, so
     * callers wait on isFinishing or on a field error before they assert.
     */
    private fun logIn(login: LoginActivity, password: String) {
        login.view<EditText>(R.id.etCitizenId).setText(USER)
        login.view<EditText>(R.id.etPassword).setText(password)
        login.view<Button>(R.id.email_sign_in_button).performClick()
    }

    /**
     * The login, profile and logout items switch visibility with the session, so the tests read
     * that visibility to learn the drawer's state.
     */
    private fun drawerItemVisible(activity: Activity, id: Int) =
        activity.view<NavigationView>(R.id.nav_view).menu.findItem(id).isVisible

    @Test
    fun theRightPasswordSavesTheSessionAndOpensTheMainScreen() {
        val login = openLogin()
        logIn(login, PASSWORD)
        idleUntil { login.isFinishing }
        assertNotNull(app.token)
        assertEquals("สมศรี", app.name)
        assertEquals("ใจดี", app.lastname)
        assertEquals(app.token, prefs.getString(DOPApp.cfg_token, null))
        assertEquals("สมศรี", prefs.getString(DOPApp.cfg_name, null))
        // A login opened on its own hands over by starting MainActivity, not by returning a
        // result.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginFromTheDrawerReturnsToTheMainScreenWithTheAccountItems() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertTrue(drawerItemVisible(main, R.id.nav_login))
        // Choosing login in the drawer starts LoginActivity for a result. The recorded request is
        // used both to open the login screen and to hand the result back.
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_login, 0)
        val request = shadowOf(main).nextStartedActivityForResult
        val login = openLogin(main, request.intent)
        logIn(login, PASSWORD)
        idleUntil { login.isFinishing }
        // The login screen sets RESULT_OK. The result is then delivered to the main activity,
        // which goes through pause and resume before the drawer is checked.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        controller.pause().resume()
        assertTrue(drawerItemVisible(main, R.id.nav_profile))
        assertTrue(drawerItemVisible(main, R.id.nav_logout))
        assertFalse(drawerItemVisible(main, R.id.nav_login))
    }

    @Test
    fun aLoginStillRunningWhenTheScreenStopsFinishesAfterwards() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        logIn(login, PASSWORD)
        // The screen is paused and stopped while the request is still running. The login must
        // still finish, hide the progress bar and keep the token.
        controller.pause().stop()
        idleUntil { login.isFinishing }
        assertEquals(View.INVISIBLE, login.view<ProgressBar>(R.id.progressBar).visibility)
        assertNotNull(app.token)
    }

    @Test
    fun aRecreatedLoginScreenHoldsOneLoginForm() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Recreation restores the fragments the manager held. Exactly one LoginFragment must
        // remain, not a restored one plus a new one.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is LoginFragment })
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageOnThePasswordField() {
        val login = openLogin()
        logIn(login, "wrong-password")
        val password = login.view<EditText>(R.id.etPassword)
        idleUntil { password.error != null }
        assertEquals("เลขประจำตัวประชาชนหรือรหัสผ่านไม่ถูกต้อง", password.error.toString())
        assertNull(app.token)
        assertFalse(login.isFinishing)
    }

    @Test
    fun anUnreachableServerShowsTheRequestFailedSnackbar() {
        // With the server down the request fails. This shows error_request_failed in a snackbar
        // and stores no token.
        backend.stop()
        try {
            val login = openLogin()
            logIn(login, PASSWORD)
            idleUntil { snackbarText(login) != null }
            assertEquals(login.getString(R.string.error_request_failed), snackbarText(login))
            assertNull(app.token)
        } finally {
            // Restarted on the same port, so the host the app is set up with reaches it again.
            backend.start(backend.port)
        }
    }

    @Test
    fun skipLoginOpensTheMainScreen() {
        val login = openLogin()
        // Skip needs no network: the activity finishes at once and starts MainActivity.
        login.view<Button>(R.id.btSkipLogin).performClick()
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun theForgotPasswordLinkShowsItsInformationDialog() {
        val login = openLogin()
        login.view<TextView>(R.id.tvForgotPassword).performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(login.getString(R.string.fpw_header), dialog.title)
        assertEquals(login.getString(R.string.fpw_detail), dialog.message)
    }

    @Test
    fun aSessionSavedEarlierIsRestoredAtStart() {
        // commit writes synchronously, so the onCreate call that follows reads these values the
        // way the app does when it starts.
        prefs.edit().putString(DOPApp.cfg_token, "saved-token").putString(DOPApp.cfg_name, "สมศรี").commit()
        app.onCreate()
        assertEquals("saved-token", app.token)
        val main = start<MainActivity>(Intent(app, MainActivity::class.java))
        assertTrue(drawerItemVisible(main, R.id.nav_profile))
        assertTrue(drawerItemVisible(main, R.id.nav_logout))
        assertFalse(drawerItemVisible(main, R.id.nav_login))
    }

    @Test
    fun logoutFromTheDrawerClearsTheSessionAndOpensLogin() {
        // The session is set and saved directly, so the logout below has something to clear from
        // memory and from preferences.
        app.token = "a-token"
        app.name = "สมศรี"
        app.savePref()
        val main = start<MainActivity>(Intent(app, MainActivity::class.java))
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        assertNull(app.token)
        assertNull(app.name)
        assertNull(prefs.getString(DOPApp.cfg_token, null))
        // After logout, the main screen is finishing and LoginActivity is the activity it started.
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * The account that TestBackend accepts. RegisterTest reuses USER as an id that is already
         * registered.
         */
        const val USER = "3100100123451"
        const val PASSWORD = "secret1"
    }
}
