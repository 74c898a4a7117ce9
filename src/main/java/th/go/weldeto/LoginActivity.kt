/*
 * Hosts the login, forgot-password and registration fragments in one container and serves as the
 * listener for each fragment's callbacks. Login is added on first creation. The other two replace
 * it and go on the back stack, so Back or Up returns to login, and the Up arrow is shown whenever
 * that stack is not empty. Login and registration requests run on the io scheduler and are
 * observed on the main thread, with the shared progressBar visible until a result or error
 * arrives. A successful login stores the user in DOPApp, then either returns RESULT_OK to a
 * calling activity or opens MainActivity.
 */
package th.go.weldeto

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import th.go.weldeto.fragments.ForgotPasswordFragment
import th.go.weldeto.fragments.LoginFragment
import th.go.weldeto.fragments.RegisterFragment
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.models.RegisterModel
import th.go.weldeto.services.DOPServices
import th.go.weldeto.services.DOPServicesRegistration

/**
 * A login screen that offers login via citizen ID/password.
 */
class LoginActivity : DOPFontActivity(), LoginFragment.OnFragmentInteractionListener, ForgotPasswordFragment.OnFragmentInteractionListener, RegisterFragment.OnFragmentInteractionListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Runs after every push and pop, so the Up arrow follows the stack depth, for example shown at
     * one entry and hidden again at zero.
     */
    override fun onBackStackChanged() {
        shouldDisplayHomeUp()
    }

    fun shouldDisplayHomeUp() {
        //Enable Up button only  if there are entries in the back stack
        val canback = supportFragmentManager.backStackEntryCount > 0
        // The non-null assertion relies on setSupportActionBar in onCreate having run before this
        // is first called.
        supportActionBar!!.setDisplayHomeAsUpEnabled(canback)
    }

    override fun onSupportNavigateUp(): Boolean {
        //This method is called when the up button is pressed. Just the pop back stack.
        supportFragmentManager.popBackStack()
        // Returning true reports Up as handled, so the default parent-activity navigation does not
        // run.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in effect when the layout is inflated.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

        // Created on every onCreate, but only added below when there is no saved state; it starts
        // with an empty citizen ID.
        val loginFragment = LoginFragment.newInstance("")

        // Listen for changes in the back stack
        supportFragmentManager.addOnBackStackChangedListener(this)
        //Handle when activity is recreated like on orientation Change
        shouldDisplayHomeUp()

        // Added on the first onCreate only; after a recreate, such as a rotation, the fragment
        // manager restores the saved fragments itself.
        if (savedInstanceState == null)
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_container, loginFragment)
                    .commit()
    }

    /**
     * The popEnter and popExit animations slide the other way, so going back to login reverses the
     * forward slide.
     */
    override fun onForgotPassword(citizenID: String) {
        val forgotPasswordFragment = ForgotPasswordFragment.newInstance(citizenID)
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
                .replace(R.id.fragment_container, forgotPasswordFragment)
                .addToBackStack(null)
                .commit()
        // commit is asynchronous and onBackStackChanged has not fired yet, so the arrow is shown
        // here without waiting for it.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        Log.e("Login", "onForgotPassword")
    }

    /**
     * Same replace-and-push pattern as onForgotPassword, carrying the citizen ID typed on the
     * login form.
     */
    override fun onRegister(citizenID: String) {
        val registerFragment = RegisterFragment.newInstance(citizenID)
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
                .replace(R.id.fragment_container, registerFragment)
                .addToBackStack(null)
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        Log.e("Login", "onRegister")
    }

    /**
     * Opens the main screen with no token stored; finish drops login from the task so Back does
     * not return to it.
     */
    override fun onSkipLogin() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled only when the activity goes, so one that is still running
        // while the user is away finishes and hides the progress bar.
        disposables.clear()
    }

    /**
     * Holds the in-flight login and registration subscriptions so both the result callbacks and
     * onDestroy can cancel them.
     */
    val disposables = CompositeDisposable()
    /**
     * sender is kept so that a rejected login can show its message on the same fragment that
     * submitted it.
     */
    override fun onLogin(sender: LoginFragment, citizenID: String, password: String) {
        // Show the progress bar
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE

        // Send Login programmatically
        disposables.add(DOPServices.instance.login(citizenID, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<DOPServicesModel.LoginResultModel> {
                    override fun accept(model: DOPServicesModel.LoginResultModel) {
                        // clear disposes the finished subscription but leaves the composite usable
                        // for later requests, unlike dispose.
                        disposables.clear()

                        Log.i("DOPServices", "Get result")
                        // model ready
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.INVISIBLE
                        // The request itself succeeded; success tells an accepted login from a
                        // rejected one, whose message goes to the fragment's displayError with a
                        // null first argument.
                        if (model.success) {
                            DOPApp.instance.token = model.token;
                            DOPApp.instance.name = model.name
                            DOPApp.instance.lastname = model.lastname
                            DOPApp.instance.savePref()
                            // callingActivity is non-null only when this activity was started for
                            // a result, so that caller gets RESULT_OK instead of a new
                            // MainActivity.
                            if (callingActivity != null) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                intent.putExtra("ExtraMessage", "")
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            sender.displayError(null, model.message)
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Reached on transport or parsing failures rather than a rejected login, so a
                    // generic request-failed message is shown instead of a server message.
                    override fun accept(e: Throwable) {
                        disposables.clear()

                        // error
                        Log.i("DOPServices", "Get error")
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.INVISIBLE
                        val snackbar = Snackbar
                                .make(findViewById<View>(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_SHORT)
                        snackbar.show()

                    }
                }))
    }

    private fun isPasswordValid(password: String): Boolean {
        //TODO: Replace this with your own logic
        return password.length > 4
    }

    companion object {
        /**
         * Id to identity READ_CONTACTS permission request.
         */
        private const val REQUEST_READ_CONTACTS = 0

        /**
         * A dummy authentication store containing known user names and passwords.
         */
        private val DUMMY_CREDENTIALS = arrayOf(
                "foo@example.com:hello", "bar@example.com:world")
    }


    /**
     * Both submit and cancel only pop back to the login fragment; no request is sent from here.
     */
    override fun onForgotPasswordSubmit(registerModel: RegisterModel) {
        supportFragmentManager.popBackStack()
    }

    override fun onForgotPasswordCancel() {
        supportFragmentManager.popBackStack()
    }

    /**
     * All 26 arguments are passed positionally to registerSubmit in the same order. Since most are
     * Strings, swapping two would still compile and send wrong fields.
     */
    override fun onRegisterSubmit(id: String, laserId: String, prefix: Int, name: String, lastname: String, birthDate: String, tel: String, password: String,
                                  address_no: String,
                                  moo: String,
                                  alley: String,
                                  soi: String,
                                  road: String,
                                  tambol: String,
                                  ampur: String,
                                  province: String,
                                  postal_code: String, email: String,
                                  reg_pid: String,
                                  reg_prefix: String,
                                  reg_name: String,
                                  reg_lastname: String,
                                  reg_laser_id: String,
                                  reg_birthdate: String,
                                  reg_tel: String,
                                  reg_email: String) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        disposables.add(DOPServicesRegistration.instance.registerSubmit(id, laserId, prefix, name, lastname, birthDate, tel, password,
                address_no, moo, alley, soi, road, tambol, ampur, province, postal_code, email,
                reg_pid, reg_prefix, reg_name, reg_lastname, reg_laser_id, reg_birthdate, reg_tel, reg_email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<DOPServicesModel.RegisterResultModel> {
                    override fun accept(model: DOPServicesModel.RegisterResultModel) {
                        disposables.clear()

                        Log.i("DOPServices", "Get result")
                        // model ready
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.INVISIBLE
                        if (model.success) {
                            // Restarting LoginActivity and finishing this one rebuilds the screen
                            // with only the login fragment, dropping the registration entry from
                            // the back stack.
                            val intent = Intent(this@LoginActivity, LoginActivity::class.java)
                            intent.putExtra("ExtraMessage", "")

                            val builder = AlertDialog.Builder(this@LoginActivity)
                            builder.setTitle(R.string.register_header)
                            builder.setMessage(model.message)
                            builder.setPositiveButton("ตกลง") { dialog, which ->
                                startActivity(intent)
                                finish()
                            }
                            // The dialog can still be dismissed with Back, which skips the button
                            // handler and leaves the user on the registration form.
                            builder.show()
                        } else {
                            // error
                            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                            progressBar.visibility = View.INVISIBLE
                            val snackbar: Snackbar
                            // An empty or missing server message falls back to the string
                            // resource. Otherwise the server's own text is shown, for up to the
                            // long snackbar duration.
                            if (model.message.isNullOrEmpty()) {
                                snackbar = Snackbar
                                        .make(findViewById<View>(R.id.fragment_container), R.string.error_register_failed, Snackbar.LENGTH_LONG)
                            } else {
                                snackbar = Snackbar
                                        .make(findViewById<View>(R.id.fragment_container), model.message, Snackbar.LENGTH_LONG)
                            }
                            snackbar.show()

                        }
                    }
                }, object : Consumer<Throwable> {
                    // A failed request keeps the registration form and its entered data on screen,
                    // so the user can submit again.
                    override fun accept(e: Throwable) {
                        disposables.clear()

                        // error
                        Log.i("DOPServices", "Get error")
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.INVISIBLE
                        val snackbar = Snackbar
                                .make(findViewById<View>(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_LONG)
                        snackbar.show()
                    }
                }))

    }

    /**
     * Pops back to login, where the back-stack listener then hides the Up arrow.
     */
    override fun onRegisterCancel() {
        supportFragmentManager.popBackStack()
    }
}
