/*
 * Drives the user profile screen under Robolectric against the in-process back end. JUnit makes a
 * new instance for each test, so the field initialisers register and log in a fresh user every
 * time. Tests open the screen with openProfile, which waits until the profile has loaded, and
 * change pages with showPage. They poll with idleUntil wherever a reply comes from another thread.
 * confirmAndExpectMainScreen checks a dialog, accepts it and clears Robolectric's latest-dialog
 * record.
 */
package th.go.weldeto

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton

import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx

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
import org.robolectric.shadows.ShadowToast

import java.time.Duration

import th.go.weldeto.fragments.WebViewFragment
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.services.DOPServices

@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    /**
     * The server starts only once per run; this call just points the three services' baseUrl at
     * it.
     */
    private val backend = TestBackend.use()
    /**
     * Registers a random 13-digit id with password secret1 and saves the login's token and names
     * to DOPApp; the password tests keep the id for their own logins.
     */
    private val user = logInAsNewUser()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * A caller sets the calling activity, so the screen's result can be read. A non-empty name
     * field marks the profile as loaded, and tests that read other profile fields rely on this
     * wait.
     */
    private fun openProfile(caller: Activity? = null, intent: Intent = Intent(DOPApp.instance, UserProfileActivity::class.java)): UserProfileActivity {
        val profile = start<UserProfileActivity>(intent, caller)
        idleUntil { profile.findViewById<EditText>(R.id.etProfileName)?.text?.isNotEmpty() == true }
        return profile
    }

    /**
     * Idling a second of looper time lets tasks posted with a delay of up to a second run before
     * the page is used.
     */
    private fun showPage(profile: UserProfileActivity, page: Int) {
        profile.view<ViewPager>(R.id.container).currentItem = page
        looper.idleFor(Duration.ofSeconds(1))
    }

    /** Answers the dialog shown last with its positive button and expects the main screen to open. */
    private fun confirmAndExpectMainScreen(profile: UserProfileActivity, title: Int, message: Int) {
        // The dialog comes after the back end replies on another thread, so the looper is polled.
        // An older dialog still showing would end this wait early, which is why the record is
        // reset below.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(profile.getString(title), shadowOf(dialog).title)
        assertEquals(profile.getString(message), shadowOf(dialog).message)
        // The positive answer is expected to finish the profile and start MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertTrue(profile.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        ShadowAlertDialog.reset()
    }

    @Test
    fun thePagesAndTheBottomNavigationStayInStep() {
        val profile = openProfile()
        val pager = profile.view<ViewPager>(R.id.container)
        val navigation = profile.view<BottomNavigationViewEx>(R.id.navigation)
        // Selecting an item should move the pager, health to page 1 and password to page 2; the
        // checks below go the other way.
        navigation.selectedItemId = R.id.navigation_health
        assertEquals(1, pager.currentItem)
        navigation.selectedItemId = R.id.navigation_password
        assertEquals(2, pager.currentItem)
        pager.currentItem = 0
        assertEquals(R.id.navigation_profile, navigation.selectedItemId)
        pager.currentItem = 1
        assertEquals(R.id.navigation_health, navigation.selectedItemId)
    }

    @Test
    fun theProfileLoadsAndAnEditIsSaved() {
        val profile = openProfile()
        // These are the names the back end looks up for the codes 10, 1001 and 100101 that
        // logInAsNewUser registered.
        assertEquals("สมชาย", profile.view<EditText>(R.id.etProfileName).text.toString())
        assertEquals("กรุงเทพมหานคร", profile.view<EditText>(R.id.etProfileProvince).text.toString())
        assertEquals("พระบรมมหาราชวัง", profile.view<EditText>(R.id.etProfileTumbol).text.toString())
        // The back end's personal_update stores each field the form carries; the second open
        // checks that tel and road came through.
        profile.view<EditText>(R.id.etProfileTel).setText("0811111111")
        profile.view<EditText>(R.id.etProfileRoad).setText("สามเสน")
        profile.view<Button>(R.id.btProfileConfirm).performClick()
        confirmAndExpectMainScreen(profile, R.string.userProfile_ChgTitle, R.string.userProfile_ChgSuccess)
        // A new screen loads afresh, so matching values show that the back end stored them.
        val again = openProfile()
        assertEquals("0811111111", again.view<EditText>(R.id.etProfileTel).text.toString())
        assertEquals("สามเสน", again.view<EditText>(R.id.etProfileRoad).text.toString())
    }

    @Test
    fun aRefusedProfileUpdateShowsTheServersMessage() {
        val profile = openProfile()
        // With a token that matches no session, the back end answers success false with its
        // not-logged-in message. The screen should show that message as a toast and stay open.
        DOPApp.instance.token = "a-token-the-server-does-not-know"
        profile.view<Button>(R.id.btProfileConfirm).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("กรุณาเข้าสู่ระบบก่อนใช้งาน", ShadowToast.getTextOfLatestToast())
        assertFalse(profile.isFinishing)
    }

    @Test
    fun cancelOnEachPageAsksAndYesReturnsToTheMainScreen() {
        // Each pair is a page index and that page's cancel button. Each round opens a fresh
        // screen, since the last one has finished.
        for ((page, button) in listOf(0 to R.id.btProfileCancel, 1 to R.id.btHealthCancel, 2 to R.id.btChgPswCancel)) {
            val profile = openProfile()
            showPage(profile, page)
            profile.view<Button>(button).performClick()
            // The dialog is read without waiting, so it must show within the click itself.
            var dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(profile.getString(R.string.cancel_btn_dialog_title), shadowOf(dialog).title)
            // The negative answer must keep the screen open; clicking again must raise the dialog
            // anew for the helper to accept.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            looper.idle()
            assertFalse(profile.isFinishing)
            profile.view<Button>(button).performClick()
            confirmAndExpectMainScreen(profile, R.string.cancel_btn_dialog_title, R.string.cancel_btn_dialog_detail)
        }
    }

    @Test
    fun healthIsCheckedSavedAndLoadedAgain() {
        val profile = openProfile()
        showPage(profile, 1)
        // New users have is_disabled false on the back end, which should show as radio_norms
        // checked.
        idleUntil { profile.view<RadioButton>(R.id.radio_norms).isChecked }
        // Clearing this and the phone, with no right ticked, must fail validation with an error on
        // each of the three views.
        profile.view<RadioButton>(R.id.radio_norms).isChecked = false
        profile.view<EditText>(R.id.etPhoneNum).setText("")
        profile.view<Button>(R.id.bHealthConfirm).performClick()
        assertEquals(profile.getString(R.string.validate_health_disable_select), profile.view<RadioButton>(R.id.radio_norms).error)
        assertEquals(profile.getString(R.string.validate_health_right_select), profile.view<CheckBox>(R.id.checkbox_HealthRightTreatmentPayOwn).error)
        assertNotNull(profile.view<EditText>(R.id.etPhoneNum).error)
        // Failed validation must send nothing, so no dialog may appear even after idling.
        looper.idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        profile.view<RadioButton>(R.id.radio_disabled).isChecked = true
        profile.view<CheckBox>(R.id.checkbox_HealthRightTreatmentGov).isChecked = true
        profile.view<EditText>(R.id.etHealthHospital).setText("โรงพยาบาลศิริราช")
        profile.view<EditText>(R.id.etPhoneNum).setText("0822222222")
        profile.view<Button>(R.id.btSetRelation).performClick()
        // Item 3, the fourth entry, is expected to be the spouse relationship.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        assertEquals(profile.getString(R.string.healthProfile_Relation_Spouse), profile.view<Button>(R.id.btSetRelation).text.toString())
        // The reset keeps the wait in confirmAndExpectMainScreen from stopping at the relationship
        // list.
        ShadowAlertDialog.reset()
        profile.view<Button>(R.id.bHealthConfirm).performClick()
        confirmAndExpectMainScreen(profile, R.string.healthProfile_ChgTitle, R.string.healthProfile_ChgSuccess)

        val again = openProfile()
        showPage(again, 1)
        idleUntil { again.view<EditText>(R.id.etHealthHospital).text.isNotEmpty() }
        assertEquals("โรงพยาบาลศิริราช", again.view<EditText>(R.id.etHealthHospital).text.toString())
        // The back end's health_update stores each known key it receives, turning the boolean ones
        // into booleans with toBoolean, so the choices come back as saved.
        assertTrue(again.view<RadioButton>(R.id.radio_disabled).isChecked)
        assertTrue(again.view<CheckBox>(R.id.checkbox_HealthRightTreatmentGov).isChecked)
        assertFalse(again.view<CheckBox>(R.id.checkbox_HealthRightTreatmentPayOwn).isChecked)
        assertEquals("0822222222", again.view<EditText>(R.id.etPhoneNum).text.toString())
        assertEquals(profile.getString(R.string.healthProfile_Relation_Spouse), again.view<Button>(R.id.btSetRelation).text.toString())
        // Saved again without picking the relationship, it keeps the loaded one.
        again.view<EditText>(R.id.etHealthHospital).setText("โรงพยาบาลรามาธิบดี")
        again.view<Button>(R.id.bHealthConfirm).performClick()
        confirmAndExpectMainScreen(again, R.string.healthProfile_ChgTitle, R.string.healthProfile_ChgSuccess)
        // Read straight from the service with the saved token, so this check does not depend on
        // the screen.
        val saved = DOPServices.instance.getHealth(DOPServicesModel.HealthRequestModel(DOPApp.instance.token!!)).blockingFirst()
        assertEquals("โรงพยาบาลรามาธิบดี", saved.hospital)
        assertEquals(profile.getString(R.string.healthProfile_Relation_Spouse), saved.contact_relationship)
    }

    @Test
    fun thePasswordIsCheckedAndChangedOnlyWithTheRightOldOne() {
        val profile = openProfile()
        showPage(profile, 2)
        // The checkbox must switch all three fields to visible password input and back.
        assertShowPasswordSwitches(profile.window.decorView, R.id.checkbox_ShowPswSetNewPsw,
            R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmNewPassword)
        fun change(old: String, new: String, confirm: String) {
            profile.view<EditText>(R.id.etOldPassword).setText(old)
            profile.view<EditText>(R.id.etNewPassword).setText(new)
            profile.view<EditText>(R.id.etConfirmNewPassword).setText(confirm)
            profile.view<Button>(R.id.btChgPswConfirm).performClick()
        }
        // Five characters should fail as too short and the differing confirmation should fail too,
        // both flagged on the fields at once.
        change("secret1", "12345", "54321")
        assertEquals(profile.getString(R.string.validate_password_too_short), profile.view<EditText>(R.id.etNewPassword).error)
        assertEquals(profile.getString(R.string.validate_confirm_password_incorrect), profile.view<EditText>(R.id.etConfirmNewPassword).error)
        // The back end compares old_password with the stored password and refuses with its
        // message. That message is expected in a dialog while the screen stays open.
        change("not-the-password", "newpass1", "newpass1")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("รหัสผ่านเดิมไม่ถูกต้อง", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(profile.isFinishing)
        // Dismissed and reset so the next wait sees only the success dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        ShadowAlertDialog.reset()
        change("secret1", "newpass1", "newpass1")
        confirmAndExpectMainScreen(profile, R.string.SetNewPwd_title, R.string.SetNewPwd_ChgSuccess)
        // Service logins prove that the back end now accepts newpass1 and rejects secret1.
        assertTrue(DOPServices.instance.login(user, "newpass1").blockingFirst().success)
        assertFalse(DOPServices.instance.login(user, "secret1").blockingFirst().success)
    }

    @Test
    fun aRequestStillRunningWhenTheScreenGoesShowsNothing() {
        // Built without start so the test keeps the controller and can drive the screen to
        // destroy.
        val controller = Robolectric.buildActivity(UserProfileActivity::class.java).setup()
        val profile = controller.get()
        idleUntil { profile.view<EditText>(R.id.etProfileName).text.isNotEmpty() }
        showPage(profile, 2)
        profile.view<EditText>(R.id.etOldPassword).setText("secret1")
        profile.view<EditText>(R.id.etNewPassword).setText("newpass1")
        profile.view<EditText>(R.id.etConfirmNewPassword).setText("newpass1")
        profile.view<Button>(R.id.btChgPswConfirm).performClick()
        // The screen is destroyed right after the click, while the request is still in flight.
        controller.pause().stop().destroy()
        // Waits until the change has reached the back end. Each pass idles the looper, so a reply
        // posted to the main thread gets run.
        idleUntil { DOPServices.instance.login(user, "newpass1").blockingFirst().success }
        // Extra time and an idle give a late reply its chance; no dialog may show for the
        // destroyed screen.
        Thread.sleep(500)
        looper.idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun theDrawerHandsItsItemToTheMainScreenAndLogoutEndsTheSession() {
        val main = start<MainActivity>(Intent(DOPApp.instance, MainActivity::class.java))
        // Each round opens a fresh profile from main's drawer, then picks nav_news in the first
        // round and nav_logout in the second.
        for (item in listOf(R.id.nav_news, R.id.nav_logout)) {
            // Runs the item's handler as a tap would; main should start the profile for a result.
            main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_profile, 0)
            val request = shadowOf(main).nextStartedActivityForResult
            val profile = openProfile(main, request.intent)
            profile.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
            assertTrue(profile.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
            // Robolectric does not pass results between activities by itself, so the test hands
            // the profile's result to main.
            shadowOf(main).receiveResult(request.intent, shadowOf(profile).resultCode, shadowOf(profile).resultIntent)
            // A second of looper time lets main act on the result.
            looper.idleFor(Duration.ofSeconds(1))
        }
        // nav_news opened its page on the main screen; logout then cleared the session and went to login.
        val page = main.supportFragmentManager.findFragmentByTag("news") as WebViewFragment
        assertEquals(AppSetting.url.news, shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertNull(DOPApp.instance.token)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
