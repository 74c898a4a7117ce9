/*
 * Hosts the user's account screens: a three-page pager of profile, health and new-password
 * fragments that is linked to a bottom navigation bar, plus a side drawer opened from the
 * toolbar's up button. Each fragment calls back into this activity through its listener interface.
 * The activity runs the matching DOPServices request on the IO scheduler and handles the result on
 * the main thread. Fetched data is handed back to the calling fragment, while successful updates
 * show a dialog that leads back to MainActivity. Every subscription is held in the shared
 * disposables, which are cleared when a request ends or when the activity is destroyed. Drawer
 * choices end the activity with RESULT_OK, either after logging out or with the chosen item id in
 * the result.
 */
package th.go.weldeto

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_profile.*

import th.go.weldeto.fragments.HealthFragment
import th.go.weldeto.fragments.MainMenuFragment
import th.go.weldeto.fragments.ProfileFragment
import th.go.weldeto.fragments.SetNewPwdFragment
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.services.DOPServices
import th.go.weldeto.utils.CustomTypefaceSpan

class UserProfileActivity : DOPFontActivity(), NavigationView.OnNavigationItemSelectedListener, ProfileFragment.OnFragmentInteractionListener, HealthFragment.OnFragmentInteractionListener, SetNewPwdFragment.OnFragmentInteractionListener {
    companion object { var REQ_NORMAL = 1 }
    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a [androidx.fragment.app.FragmentStatePagerAdapter].
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    /**
     * Holds every in-flight service request started by this activity so they can be disposed
     * together, at the latest in onDestroy.
     */
    val disposables = CompositeDisposable()

    /**
     * Clearing here disposes any request still running, so its success or error callback cannot
     * build dialogs or snackbars for a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * setContentView must come first, because every synthetic view used below (toolbar,
     * drawer_layout, nav_view, navigation, container) is looked up in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setSupportActionBar(toolbar)

        // The toggle is registered as a drawer listener and then synced, so its indicator matches
        // whether the drawer is open. Home-as-up is enabled so that onSupportNavigateUp receives
        // the taps.
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nav_view.setNavigationItemSelectedListener(this)

        // Bottom nav
        navigation.enableAnimation(false)
        // Turns off animation and shifting for the whole bar and for each item, hides icons and
        // sets the label size to 20. Only the text labels identify each page.
        navigation.enableShiftingMode(false)
        navigation.enableItemShiftingMode(false)
        navigation.setIconVisibility(false)
        navigation.setTextSize(20f)

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter

        // Called after the adapter is attached, so the bar is bound to a pager that already
        // reports its three pages and the two stay in step when either one changes.
        navigation.setupWithViewPager(container)

        // Apply the app font to every drawer item, including submenu items
        for (i in 0 until nav_view.menu.size()) {
            // Each submenu item is styled first, then the parent item itself. Items without a
            // submenu only get the parent pass.
            val mi = nav_view.menu.getItem(i)
            val subMenu = mi.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                }
            }

            applyFontToMenuItem(mi)
        }
    }

    /**
     * Loads the app typeface from assets on every call and spans it over the whole title. For a
     * 7-character title the span covers 0 to 7. SPAN_INCLUSIVE_INCLUSIVE makes text inserted at
     * either end take the font as well.
     */
    private fun applyFontToMenuItem(mi: MenuItem) {
        val font = Typeface.createFromAsset(assets, DOPApp.fontname);
        val mNewTitle = SpannableString(mi.title);
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0 ,mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.title = mNewTitle;
    }

    /**
     * The up arrow opens the drawer instead of navigating back. Returning true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        drawer_layout.openDrawer(Gravity.START)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_user_profile, menu)
        return true
    }

    /**
     * The settings item is hidden every time the menu is prepared. Returning true keeps the rest
     * of the menu shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val setting = menu.findItem(R.id.action_settings);
        setting.isVisible = false;
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * The settings item is consumed with no action. Every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_settings) true else super.onOptionsItemSelected(item)
    }

    /**
     * Creates the three fragments once per adapter and returns the same instances on each getItem
     * call, so each page keeps the fragment it started with.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val profileFragment = ProfileFragment.newInstance("", "")
        private val healthFragment = HealthFragment.newInstance("", "")
        private val resetPasswordFragment = SetNewPwdFragment.newInstance("", "")

        /**
         * Position 0 is profile and 1 is health. Any other value, including 2, yields the password
         * fragment.
         */
        override fun getItem(position: Int): Fragment {
            return when(position) {
                0 -> profileFragment
                1 -> healthFragment
                else -> resetPasswordFragment
            };
        }

        override fun getCount(): Int {
            // Show 3 total pages.
            return 3
        }
    }

    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    /**
     * Builds the request from the app token. The !! throws before any request is sent if no token
     * is set. On success the result goes back to the asking fragment and nothing is cleared. On
     * failure all held requests are cleared and a long snackbar is shown.
     */
    override fun profile_get(sender: ProfileFragment) {
        val app = DOPApp.instance

        val m : DOPServicesModel.ProfileRequestModel = DOPServicesModel.ProfileRequestModel(app.token!!);

        disposables.add(DOPServices.instance.getProfile(m)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    sender.onGetProfileFinished(result)
                },
                { error ->
                    disposables.clear()
                    val snackbar = Snackbar.make(findViewById<View>(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            ))
    }

    /**
     * Passes every field through unchanged to updateProfile. Once a reply or an error arrives, all
     * held subscriptions are cleared, including any other request still pending.
     */
    override fun onProfileUpdate(
        token: String,
        tel: String,
        address_no: String,
        moo: String,
        soi: String,
        road: String,
        tambol: String,
        amper: String,
        province: String,
        postal_code: String,
        latitude: String,
        longitude: String
    ) {
        disposables.add(
            DOPServices.instance.updateProfile(
                token,
                tel,
                address_no,
                moo,
                soi,
                road,
                tambol,
                amper,
                province,
                postal_code,
                latitude,
                longitude
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model ->
                        disposables.clear()
                        // A successful reply shows a dialog with a single positive button, which
                        // opens MainActivity with an empty ExtraMessage and finishes this
                        // activity. A reply with success false only toasts the server's message
                        // and stays on the page.
                        if (model.success) {
                            val intent = Intent(this, MainActivity::class.java)
                            intent.putExtra("ExtraMessage", "")

                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.userProfile_ChgTitle)
                            builder.setMessage(R.string.userProfile_ChgSuccess)

                            builder.setPositiveButton("ตกลง") { dialog, id ->
                            run {
                                    startActivity(intent)
                                    this.finish()
                                }
                            }
                            builder.show()
                        } else {
                            Toast.makeText(this, model.message, Toast.LENGTH_LONG).show()
                        } },
                    { error ->
                        disposables.clear()
                        // A network or parse error is logged and shown as a short snackbar. The
                        // user stays on the form and can resubmit.
                        Log.i("DOPServices", "Get error")
                        val snackbar = Snackbar.make(
                            findViewById<View>(R.id.fragment_container),
                            R.string.error_request_failed,
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    }
                ))
    }

    /**
     * Asks for confirmation before leaving. The positive button goes to MainActivity and finishes
     * this activity, while the negative button only dismisses the dialog and keeps the user on the
     * page.
     */
    override fun onProfileCancelUpdate() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.cancel_btn_dialog_title)
        builder.setMessage(R.string.cancel_btn_dialog_detail)

        builder.setPositiveButton("ตกลง") { dialog, id ->
            run {
                startActivity(intent)
                this.finish()
            }
        }

        builder.setNegativeButton("ยกเลิก") { dialog, id ->
            run {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Shows the same confirmation dialog and takes the same two paths as onProfileCancelUpdate,
     * here for the health page.
     */
    override fun onHealthCancel() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.cancel_btn_dialog_title)
        builder.setMessage(R.string.cancel_btn_dialog_detail)

        builder.setPositiveButton("ตกลง") { dialog, id ->
            run {
                startActivity(intent)
                this.finish()
            }
        }

        builder.setNegativeButton("ยกเลิก") { dialog, id ->
            run {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Shows the same confirmation dialog and takes the same two paths as onProfileCancelUpdate,
     * here for the password page.
     */
    override fun onChangePasswordProfileCancelUpdate() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.cancel_btn_dialog_title)
        builder.setMessage(R.string.cancel_btn_dialog_detail)

        builder.setPositiveButton("ตกลง") { dialog, id ->
            run {
                startActivity(intent)
                this.finish()
            }
        }

        builder.setNegativeButton("ยกเลิก") { dialog, id ->
            run {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Follows the same flow as onProfileUpdate for the health record, with the text fields and the
     * disability and treatment-right flags passed in the order updateHealth takes them. It shows
     * the health-specific title and success strings.
     */
    override fun onHealthUpdate(
        token: String,
        drug_allergy: String,
        disabled_explain: String,
        right_etc_specify: String,
        congenital_disease: String,
        hospital: String,
        contact_name: String,
        contact_lastname: String,
        contact_relationship: String,
        contact_tel: String,
        is_disabled: Boolean,
        right_own_treatment: Boolean,
        right_kharatchakan: Boolean,
        right_ratwisahakit: Boolean,
        right_pakansukaparb: Boolean,
        right_social_security: Boolean,
        right_etc: Boolean
    ) {
        disposables.add(
            DOPServices.instance.updateHealth(
                token,
                drug_allergy,
                disabled_explain,
                right_etc_specify,
                congenital_disease,
                hospital,
                contact_name,
                contact_lastname,
                contact_relationship,
                contact_tel,
                is_disabled,
                right_own_treatment,
                right_kharatchakan,
                right_ratwisahakit,
                right_pakansukaparb,
                right_social_security,
                right_etc
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model ->
                        disposables.clear()
                        if (model.success) {
                            val intent = Intent(this, MainActivity::class.java)
                            intent.putExtra("ExtraMessage", "")

                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.healthProfile_ChgTitle)
                            builder.setMessage(R.string.healthProfile_ChgSuccess)

                            builder.setPositiveButton("ตกลง") { dialog, id ->
                                run {
                                    startActivity(intent)
                                    this.finish()
                                }
                            }
                            builder.show()
                        } else {
                            Toast.makeText(this, model.message, Toast.LENGTH_LONG).show()
                        } },
                    { error ->
                        disposables.clear()
                        Log.i("DOPServices", "Get error")
                        val snackbar = Snackbar.make(
                            findViewById<View>(R.id.fragment_container),
                            R.string.error_request_failed,
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    }
                ))
    }

    /**
     * Sends only the old and new passwords. Unlike the profile and health updates, no token is
     * passed by this method.
     */
    override fun onChangePassword(
        old_password: String,
        new_password: String
    ) {
        disposables.add(
            DOPServices.instance.changePassword(
                old_password,
                new_password
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { r ->
                        disposables.clear()
                        // On success, a dialog's positive button returns to MainActivity and
                        // finishes. On failure, the server's message is shown in a dialog whose
                        // button only closes it, so the user can try again.
                        if(r.success) {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("ExtraMessage", "")

                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(R.string.SetNewPwd_title)
                        builder.setMessage(R.string.SetNewPwd_ChgSuccess)
                        builder.setPositiveButton("ตกลง") { _, _ ->
                            startActivity(intent)
                            finish()
                        }
                        builder.show()
                    }
                    else{
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(R.string.SetNewPwd_title)
                        builder.setMessage(r.message)
                        builder.setPositiveButton("ตกลง") { dialog, _ ->
                            dialog.dismiss()//closing dialog
                        }
                        builder.show()
                    } },
                    { error ->
                        disposables.clear()

                        val snackbar = Snackbar.make(
                            findViewById<View>(R.id.fragment_container),
                            R.string.error_request_failed,
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    }
                ))
    }

    /**
     * Mirrors profile_get for the health record. The !! on the token throws if it is unset, a
     * result goes to sender.onGetHealthFinished, and an error clears all requests and shows a long
     * snackbar.
     */
    override fun health_get(sender: HealthFragment) {
        val app = DOPApp.instance

        val m : DOPServicesModel.HealthRequestModel = DOPServicesModel.HealthRequestModel(app.token!!);

        disposables.add(DOPServices.instance.getHealth(m)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    sender.onGetHealthFinished(result)
                },
                { error ->
                    disposables.clear()
                    val snackbar = Snackbar.make(findViewById<View>(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            ))
    }

    /**
     * The first back press closes an open drawer. Only when the drawer is closed does back leave
     * the activity.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The profile item does nothing beyond closing the drawer. Logout calls app.logout and returns
     * RESULT_OK with no data. Any other item returns RESULT_OK with its menu id under the key
     * "nav". Both of these finish the activity.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_profile -> {
            }
            R.id.nav_logout -> {
                val app = DOPApp.instance
                app.logout()
                setResult(Activity.RESULT_OK, null)
                finish()
            }
            else -> {
                val resultIntent = Intent().putExtra("nav", item.itemId)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        // Runs for every branch, including those that have already called finish, and then reports
        // the selection as handled.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    protected fun onMenuSelected(item: MainMenuFragment.Companion.MenuItem) {
    }
}
