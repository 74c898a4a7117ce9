/*
 * Walks through LoginActivity's registration and forgot-password forms in Robolectric against
 * TestBackend. It covers the title, province, amphur and tambol pickers, the date pickers that
 * show Buddhist-era years, the same-data checkbox, the field checks, and a submit that ends in a
 * fresh login. pick and pickDate work through the real dialogs the form opens, so the form's own
 * listeners set its texts and codes. The address pickers are chained: a province choice loads its
 * amphurs, an amphur choice loads its tambols, and changing a higher level clears the codes below
 * it.
 */
package th.go.weldeto

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.layernet.thaidatetimepicker.date.DatePickerDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.time.Duration

import th.go.weldeto.fragments.ForgotPasswordFragment
import th.go.weldeto.fragments.LoginFragment
import th.go.weldeto.fragments.RegisterFragment
import th.go.weldeto.services.DOPServices
import th.go.weldeto.models.DOPServicesModel

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val backend = TestBackend.use()
    /**
     * Each test starts a new LoginActivity, which opens on the login form.
     */
    private val login = start<LoginActivity>(Intent(DOPApp.instance, LoginActivity::class.java))
    private val looper = shadowOf(Looper.getMainLooper())

    private fun shown() = login.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /**
     * The registration form loads its provinces from the server. Three entries mean the list has
     * arrived.
     */
    private fun openRegister(): RegisterFragment {
        login.view<Button>(R.id.btRegister).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        val form = shown() as RegisterFragment
        idleUntil { form.province_all.size == 3 }
        return form
    }

    /**
     * Searches whichever form fragment is shown at the moment, so it follows the switch from login
     * to registration or forgot-password.
     */
    private fun <T : View> field(id: Int): T = shown().requireView().findViewById(id)

    private fun type(id: Int, text: String) = field<EditText>(id).setText(text)

    /** Opens a picker dialog from its button and picks an item; returns the items it offered. */
    private fun pick(button: Int, item: Int): List<String> {
        // The picker is an AlertDialog list. Its items are read before the click, which dismisses
        // the dialog.
        field<Button>(button).performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        val items = dialog.items.map { it.toString() }
        dialog.clickOnItem(item)
        looper.idle()
        return items
    }

    /**
     * The date picker is a DatePickerDialog fragment added through the framework fragment manager
     * under the tag datepicker. Pending transactions are run so the fragment can be found right
     * away.
     */
    private fun pickDate(button: Int, year: Int, month: Int, day: Int) {
        field<Button>(button).performClick()
        login.fragmentManager.executePendingTransactions()
        val picker = (login.fragmentManager.findFragmentByTag("datepicker") as DatePickerDialog).dialog as android.app.DatePickerDialog
        // The month is zero-based as in the framework picker, so 1950, 4, 20 means 20 May 1950.
        picker.updateDate(year, month, day)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    /**
     * Fills each required field with a valid value. Checking the same-data box copies the user's
     * fields into the applicant's fields, so those fields are not typed.
     */
    private fun fillValidForm(id: String) {
        pick(R.id.btSetTitle, 0)
        type(R.id.etCitizenId, id)
        type(R.id.etCitizenLaserID, "JT1234567890")
        type(R.id.etPassword, "secret9")
        type(R.id.etPasswordConfirm, "secret9")
        type(R.id.etName, "สมชาย")
        type(R.id.etLastName, "รักไทย")
        pickDate(R.id.btSetBirthDate, 1950, 4, 20)
        type(R.id.etTel, "0899999999")
        pick(R.id.btSetProvince, 1)
        // Province 1 loads two amphurs. The form waits for that list before it goes on.
        idleUntil { (shown() as RegisterFragment).amphur_c_all.size == 2 }
        field<CheckBox>(R.id.cbUseSameData).isChecked = true
    }

    private fun submit() {
        field<Button>(R.id.btConfirm).performClick()
        looper.idle()
    }

    @Test
    fun thePickersShowNamesAndTheFormKeepsTheCodes() {
        val form = openRegister()
        // Picking item 2 puts that item's name on the button.
        assertEquals(listOf("นาย", "นางสาว", "นาง"), pick(R.id.btSetTitle, 2))
        assertEquals("นาง", field<Button>(R.id.btSetTitle).text.toString())
        pick(R.id.btSetRegTitle, 0)
        assertEquals("นาย", field<Button>(R.id.btSetRegTitle).text.toString())
        assertEquals(listOf("กรุงเทพมหานคร", "นนทบุรี", "เชียงใหม่"), pick(R.id.btSetProvince, 1))
        assertEquals("นนทบุรี", field<Button>(R.id.btSetProvince).text.toString())
        // The button shows the name while the form keeps the code: province 1 is code 12.
        assertEquals("12", form.provinceCode)
        idleUntil { form.amphur_c_all.size == 2 }
        assertEquals(listOf("เมืองนนทบุรี", "บางกรวย"), pick(R.id.btSetAmpur, 0))
        // Amphur 0 of province 12 is 1201, and tambol 1 of it is 120102. Each code is its parent's
        // code followed by two digits.
        assertEquals("1201", form.amphurCode)
        idleUntil { form.tambon_all.size == 3 }
        assertEquals(listOf("สวนใหญ่", "ตลาดขวัญ", "บางเขน"), pick(R.id.btSetTambol, 1))
        assertEquals("ตลาดขวัญ", field<Button>(R.id.btSetTambol).text.toString())
        assertEquals("120102", form.tambolCode)
        // Choosing another amphur clears the tambol code. Choosing another province clears the
        // amphur code and puts the tambol button's prompt back.
        pick(R.id.btSetAmpur, 1)
        assertNull(form.tambolCode)
        pick(R.id.btSetProvince, 0)
        assertNull(form.amphurCode)
        assertEquals(login.getString(R.string.register_address_tambol_choose), field<Button>(R.id.btSetTambol).text.toString())
    }

    @Test
    fun birthDatesShowTheBuddhistYearAndTheSameDataBoxCopiesAndClears() {
        openRegister()
        pickDate(R.id.btSetBirthDate, 1950, 4, 20)
        // The button ends in the Buddhist-era year, which is the Gregorian year plus 543: 1950
        // gives 2493 and 1980 gives 2523.
        assertTrue(field<Button>(R.id.btSetBirthDate).text.endsWith(" 2493"))
        pickDate(R.id.btSetRegBirthDate, 1980, 0, 2)
        assertTrue(field<Button>(R.id.btSetRegBirthDate).text.endsWith(" 2523"))
        pick(R.id.btSetTitle, 1)
        type(R.id.etCitizenId, "1234567890123")
        type(R.id.etName, "สมศรี")
        // Checking the box copies the id, name, title and birth date into the applicant's fields.
        field<CheckBox>(R.id.cbUseSameData).isChecked = true
        assertEquals("1234567890123", field<EditText>(R.id.etRegCitizenID).text.toString())
        assertEquals("สมศรี", field<EditText>(R.id.etRegName).text.toString())
        assertEquals("นางสาว", field<Button>(R.id.btSetRegTitle).text.toString())
        assertEquals(field<Button>(R.id.btSetBirthDate).text, field<Button>(R.id.btSetRegBirthDate).text)
        // Unchecking empties those fields and puts the prompts back on the applicant's buttons.
        field<CheckBox>(R.id.cbUseSameData).isChecked = false
        assertEquals("", field<EditText>(R.id.etRegCitizenID).text.toString())
        assertEquals("คำนำหน้า(ผู้ยื่นขอ)", field<Button>(R.id.btSetRegTitle).text.toString())
        assertEquals("วัน/เดือน/ปีเกิด(ผู้ยื่นขอ)", field<Button>(R.id.btSetRegBirthDate).text.toString())
    }

    @Test
    fun showPasswordAndTheLaserIdExampleFromBothButtons() {
        openRegister()
        type(R.id.etPasswordConfirm, "secret9")
        assertShowPasswordSwitches(shown().requireView(), R.id.cbShowPassword, R.id.etPassword, R.id.etPasswordConfirm)
        // After the switch, the cursor is still at the end of the seven typed characters.
        assertEquals(7, field<EditText>(R.id.etPasswordConfirm).selectionStart)
        // Both laser id example buttons show the same example text. Each dialog is dismissed
        // before the next button is tapped.
        for (button in listOf(R.id.btLaserIDExample, R.id.btRegLaserIDExample)) {
            field<View>(button).performClick()
            val example = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as TextView
            assertEquals(login.getString(R.string.register_laser_id_example_detail), example.text.toString())
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
    }

    @Test
    fun emptyOrWrongFieldsAreMarkedAndNothingIsSent() {
        openRegister()
        // An empty submit marks every required field. If a field lacks an error, its resource
        // entry name is the failure message.
        submit()
        for (id in listOf(R.id.etCitizenId, R.id.etCitizenLaserID, R.id.etPassword, R.id.etName, R.id.etLastName, R.id.etTel,
                R.id.btSetBirthDate, R.id.btSetRegBirthDate, R.id.btSetTitle, R.id.btSetProvince, R.id.etRegCitizenID,
                R.id.etRegCitizenLaserID, R.id.btSetRegTitle, R.id.etRegName, R.id.etRegLastName)) {
            assertNotNull(login.resources.getResourceEntryName(id), field<TextView>(id).error)
        }
        // Each wrong value gets its own message: an id shorter than 13 digits, a laser id in lower
        // case, a password that is too short, and a confirmation that differs.
        type(R.id.etCitizenId, "12345")
        type(R.id.etCitizenLaserID, "jt1234567890")
        type(R.id.etPassword, "12345")
        type(R.id.etPasswordConfirm, "54321")
        submit()
        assertEquals(login.getString(R.string.validate_citizen_id_must_be_13digit), field<EditText>(R.id.etCitizenId).error)
        assertEquals(login.getString(R.string.validate_laser_id_pattern), field<EditText>(R.id.etCitizenLaserID).error)
        assertEquals(login.getString(R.string.validate_password_too_short), field<EditText>(R.id.etPassword).error)
        assertEquals(login.getString(R.string.validate_confirm_password_incorrect), field<EditText>(R.id.etPasswordConfirm).error)
        // The hidden progress bar and the form still being shown mean no request was sent.
        assertEquals(View.INVISIBLE, login.view<ProgressBar>(R.id.progressBar).visibility)
        assertTrue(shown() is RegisterFragment)
    }

    @Test
    fun aValidFormRegistersAndTheNewUserLogsIn() {
        openRegister()
        val id = "1509900123456"
        fillValidForm(id)
        // A session exists before the submit, and the registration request must carry its token as
        // a Bearer Authorization header, which TestBackend records.
        logInAsNewUser()
        submit()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Bearer " + DOPApp.instance.token, backend.registrationAuthorization)
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(login.getString(R.string.register_header), shadowOf(done).title)
        assertEquals("ลงทะเบียนเรียบร้อยแล้ว กรุณาเข้าสู่ระบบ", shadowOf(done).message)
        // Confirming the done dialog finishes the screen. The new LoginActivity it started is
        // launched here from the recorded intent.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertTrue(login.isFinishing)
        val fresh = start<LoginActivity>(shadowOf(login).nextStartedActivity)
        fresh.view<EditText>(R.id.etCitizenId).setText(id)
        fresh.view<EditText>(R.id.etPassword).setText("secret9")
        fresh.view<Button>(R.id.email_sign_in_button).performClick()
        idleUntil { fresh.isFinishing }
        assertEquals("สมชาย", DOPApp.instance.name)
        // Reads the profile straight from DOPServices with the new token, blocking for the first
        // value, to check what the server stored from the form.
        val profile = DOPServices.instance.getProfile(DOPServicesModel.ProfileRequestModel(DOPApp.instance.token!!)).blockingFirst()
        assertEquals("นาย", profile.prefix)
        // The birth date picked as 1950, month 4, day 20 comes back with the year 2493.
        assertEquals("20 พฤษภาคม 2493", profile.birth_date)
        assertEquals("นนทบุรี", profile.province)
        assertEquals("0899999999", profile.tel)
    }

    @Test
    fun anIdAlreadyRegisteredShowsTheServersMessage() {
        openRegister()
        // USER is already registered at TestBackend, so the server's rejection message appears in
        // a snackbar.
        fillValidForm(LoginTest.USER)
        submit()
        idleUntil { snackbarText(login) != null }
        assertEquals("เลขประจำตัวประชาชนนี้ลงทะเบียนแล้ว", snackbarText(login))
    }

    @Test
    fun theForgotPasswordFormChecksItsFieldsAndConfirmOrCancelReturnToLogin() {
        // onForgotPassword is called directly with an empty string to open the forgot-password
        // form.
        login.onForgotPassword("")
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(shown() is ForgotPasswordFragment)
        assertShowPasswordSwitches(shown().requireView(), R.id.cbShowPassword, R.id.etPassword, R.id.etPasswordConfirm)
        field<Button>(R.id.btConfirm).performClick()
        // The forgot-password form checks fewer fields than registration: the id, laser id,
        // password, both names and the birth date.
        for (id in listOf(R.id.etCitizenId, R.id.etCitizenLaserID, R.id.etPassword, R.id.etName, R.id.etLastName, R.id.btSetBirthDate)) {
            assertNotNull(login.resources.getResourceEntryName(id), field<TextView>(id).error)
        }
        type(R.id.etCitizenId, "3100100123451")
        type(R.id.etCitizenLaserID, "JT1234567890")
        type(R.id.etPassword, "newpass1")
        type(R.id.etPasswordConfirm, "newpass1")
        type(R.id.etName, "สมศรี")
        type(R.id.etLastName, "ใจดี")
        // Month 1 is February, and 1957 is shown as 2500.
        pickDate(R.id.btSetBirthDate, 1957, 1, 1)
        assertTrue(field<Button>(R.id.btSetBirthDate).text.endsWith(" 2500"))
        // A valid confirm returns to the login form.
        field<Button>(R.id.btConfirm).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(shown() is LoginFragment)
        login.onForgotPassword("")
        looper.idleFor(Duration.ofSeconds(1))
        // Cancel also returns to the login form.
        field<Button>(R.id.btCancel).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(shown() is LoginFragment)
    }
}
