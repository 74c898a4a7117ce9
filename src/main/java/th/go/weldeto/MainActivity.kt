/*
 * Hosts the main screen: a navigation drawer and one fragment container that starts with the main
 * menu, with every later screen pushed onto the back stack. Drawer taps and main-menu taps both
 * reach onMenuSelected. For most entries it opens a web page in a WebViewFragment; for Money it
 * opens the welfare list, but only when the user is logged in. The welfare list calls back through
 * the listener interfaces to open a detail screen, a history page or a claim dialog, and the claim
 * runs as an RxJava request. Login state from DOPApp sets which drawer items show on each resume,
 * and results from the profile screen go back into the same drawer handler.
 */
package th.go.weldeto

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import th.go.weldeto.fragments.MainMenuFragment
import th.go.weldeto.fragments.MyWelfareFragment
import th.go.weldeto.fragments.MyWelfareMoreDetailFragment
import th.go.weldeto.fragments.WebViewFragment
import th.go.weldeto.models.DOPServicesModel
import th.go.weldeto.services.DOPServices
import th.go.weldeto.utils.CustomTypefaceSpan
import th.go.weldeto.views.welfareFeed.WelfareFeedItemView

class MainActivity : DOPFontActivity(), NavigationView.OnNavigationItemSelectedListener,
    MainMenuFragment.OnFragmentInteractionListener,
    WebViewFragment.OnFragmentInteractionListener,
    MyWelfareFragment.OnListFragmentInteractionListener,
    MyWelfareFragment.OnBtClickInteractionListener,
    WelfareFeedItemView.WelfareFeedItemListener{
    /**
     * Points to the welfare list that reloadWelfare refreshes after a claim. Each Money selection
     * replaces it with a fresh instance, so it follows the list shown most recently. Until the
     * first Money selection it holds an instance that was never added to the container.
     */
    private var welfareF = MyWelfareFragment.newInstance(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(getString(R.string.title_activity_main))

        // The toggle links the hamburger icon to the drawer. It is registered as a drawer listener
        // and then synced, so the icon matches the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // Up is enabled from the start. While the toggle's drawer indicator is turned off, the
        // home button shows the up arrow, and onSupportNavigateUp handles that arrow.
        supportActionBar?.let { it.setDisplayHomeAsUpEnabled(true) }

        nav_view.setNavigationItemSelectedListener(this)

        val mainMenuF = MainMenuFragment.newInstance()
        // Runs after every back stack change. It shows the hamburger icon only while the main menu
        // is the top fragment; any other screen gets the up arrow.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener{
            override fun onBackStackChanged() {
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                toggle.isDrawerIndicatorEnabled = f is MainMenuFragment
            }
        })
        // The main menu is added without addToBackStack, so it is the base screen. Popping every
        // pushed screen returns to it, and pressing back on it goes to the default back behaviour.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, mainMenuF, "main_menu")
            .commit()


        // Set font for the items in nav_menu
        val m: Menu = nav_view.getMenu()
        // Walks the top-level menu items. For each item it first styles every entry of that item's
        // submenu, if it has one, and then styles the item itself.
        var i = 0
        val count: Int = m.size()
        while (i < count) {
            val mi = m.getItem(i)
            val subMenu = mi.getSubMenu()
            if (subMenu != null && subMenu.size() > 0) {
                var j = 0
                val countSubMenu = subMenu.size()
                while (j < countSubMenu) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                    ++j
                }
            }

            applyFontToMenuItem(mi)
            i++
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from the login or profile screen shows the new
        // state. Profile and logout always show together, and login shows only when both are
        // hidden.
        if(DOPApp.instance.isLoggedIn()){
            nav_view.menu.findItem(R.id.nav_profile).isVisible = true
            nav_view.menu.findItem(R.id.nav_login).isVisible = false
            nav_view.menu.findItem(R.id.nav_logout).isVisible = true
        }else{
            nav_view.menu.findItem(R.id.nav_profile).isVisible = false
            nav_view.menu.findItem(R.id.nav_login).isVisible = true
            nav_view.menu.findItem(R.id.nav_logout).isVisible = false
        }
    }
    /**
     * Wraps the title in a SpannableString with one span over its full length.
     * SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either end take the same typeface. The font
     * is loaded from assets again on every call.
     */
    private fun applyFontToMenuItem(mi: MenuItem) {
        val font: Typeface = Typeface.createFromAsset(assets, DOPApp.fontname)
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(
            CustomTypefaceSpan("", font), 0, mNewTitle.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }

    /**
     * With the main menu on top, the up button opens the drawer; on any other screen it pops one
     * back stack entry. Returning true marks the event as handled either way.
     */
    override fun onSupportNavigateUp(): Boolean {
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if(f is MainMenuFragment){
            drawer_layout.openDrawer(GravityCompat.START)
        }else{
            supportFragmentManager.popBackStack()
        }
        return true
    }

    /**
     * Back is handled in this order: close an open drawer, then step back in the web page's
     * history if a WebViewFragment can go back, then the default behaviour, which pops a fragment
     * or leaves the activity.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if(f is WebViewFragment && f.tryWebViewGoBack()) return
            super.onBackPressed()
        }
    }

    /**
     * Returns true without inflating any menu resource, so no options items are added here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Returns false for action_settings, so that item is reported as not handled. Every other item
     * goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> false
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return navItemSelected(item.itemId)

    }

    /**
     * Opens LoginActivity and finishes this activity, so the main screen does not stay on the back
     * stack. It does not clear the session; the nav_logout branch calls DOPApp.instance.logout()
     * before calling this.
     */
    private fun logout() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("ExtraMessage", "")
        startActivity(intent)
        finish()
    }

    /**
     * Keeps this activity alive under the login screen. Request code 1234 is not checked in
     * onActivityResult, so any change in login state is picked up only by onResume.
     */
    private fun gotoLoginActivity(){
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("ExtraMessage", "")
        startActivityForResult(intent, 1234)
    }

    /**
     * Shared by drawer taps and profile results. An id that matches no branch, such as the -1
     * default from onActivityResult, does nothing except close the drawer, and the method still
     * returns true.
     */
    private fun navItemSelected(itemId: Int) :Boolean{

        when (itemId) {
            R.id.nav_buy -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Buy)
            R.id.nav_travel -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Travel)
            R.id.nav_money -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Money)
            R.id.nav_law -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Law)
            R.id.nav_call -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Call)
            R.id.nav_story -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Story)
            R.id.nav_news -> onMenuSelected(MainMenuFragment.Companion.MenuItem.News)
            R.id.nav_stat -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Stat)
            R.id.nav_contact -> onMenuSelected(MainMenuFragment.Companion.MenuItem.Contact)
            R.id.nav_logout -> {
                DOPApp.instance.logout()
                logout()
            }
            R.id.nav_profile -> {
                val intent = Intent(this, UserProfileActivity::class.java)
                intent.putExtra("ExtraMessage", "")
                startActivityForResult(intent, UserProfileActivity.REQ_NORMAL)
            }
            R.id.nav_login -> {
                gotoLoginActivity()
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }
    /**
     * Each branch sets a URL and a fragment tag for the shared web-view push at the end. Money
     * returns early after doing its own work. Entries with no branch, including any added to the
     * enum later, return without any navigation. Buy loads url.buy2 under the tag "buy".
     */
    override fun onMenuSelected(item: th.go.weldeto.fragments.MainMenuFragment.Companion.MenuItem) {

        var url: String?
        var name: String?
        when (item) {
            MainMenuFragment.Companion.MenuItem.News -> {
                url = AppSetting.url.news
                name = "news"
            }
            MainMenuFragment.Companion.MenuItem.Contact -> {
                url = AppSetting.url.contact
                name = "contact"
            }
            MainMenuFragment.Companion.MenuItem.Travel -> {
                url = AppSetting.url.travel
                name = "travel"
            }
            MainMenuFragment.Companion.MenuItem.Call -> {
                url = AppSetting.url.call
                name = "call"
            }
            MainMenuFragment.Companion.MenuItem.Law -> {
                url = AppSetting.url.law
                name = "law"
            }
            MainMenuFragment.Companion.MenuItem.Story -> {
                url = AppSetting.url.story
                name = "story"
            }
            MainMenuFragment.Companion.MenuItem.Money -> {

                // A new list fragment is made on every selection and stored in welfareF, so
                // reloadWelfare always reaches the instance that was just shown.
                if(DOPApp.instance.isLoggedIn()){
                    welfareF = MyWelfareFragment.newInstance(1)
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.animator.slide_in_left,
                            R.animator.slide_out_left,
                            R.animator.slide_in_right,
                            R.animator.slide_out_right
                        )
                        .replace(R.id.fragment_container, welfareF, "money")
                        .addToBackStack(null)
                        .commit()

                    supportActionBar?.setDisplayHomeAsUpEnabled(true);
                }else{
                    // When not logged in, a dialog offers to log in. Its negative listener does
                    // nothing, so that button only closes the dialog.
                    val builder = android.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.login_needed);

                    builder.setPositiveButton(R.string.login_needed_login, object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface?, p1: Int) {
                            gotoLoginActivity()
                        }
                    });

                    builder.setNegativeButton(R.string.login_needed_back, object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, arg1: Int) {
                        }
                    });
                    builder.show()
                }


                // Skips the web-view push below, which would otherwise run with url and name
                // unset.
                return
            }
            MainMenuFragment.Companion.MenuItem.Stat -> {
                url = AppSetting.url.stat
                name = "stat"
            }
            MainMenuFragment.Companion.MenuItem.Timebank -> {
                url = AppSetting.url.timebank
                name = "timebank"
            }
            MainMenuFragment.Companion.MenuItem.Elderlycare -> {
                url = AppSetting.url.elderlycare
                name = "elderlycare"
            }
            MainMenuFragment.Companion.MenuItem.Olderfund -> {
                url = AppSetting.url.olderfund
                name = "olderfund"
            }
            MainMenuFragment.Companion.MenuItem.Olderfund2 -> {
                url = AppSetting.url.olderfund2
                name = "olderfund2"
            }
            MainMenuFragment.Companion.MenuItem.Buy -> {
                url = AppSetting.url.buy2
                name = "buy"
            }
            else -> {
                return
            }
        }
        // The four animations are, in order: enter, exit, pop-enter and pop-exit, so a pop plays
        // the reverse slide. addToBackStack(null) lets back or up return to the screen before.
        val webviewF = WebViewFragment.newInstance(url)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.animator.slide_in_left,
                R.animator.slide_out_left,
                R.animator.slide_in_right,
                R.animator.slide_out_right
            )
            .replace(R.id.fragment_container, webviewF, name)
            .addToBackStack(null)
            .commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true);
    }



    /**
     * Called after a claim succeeds so the list shows the updated welfare state.
     */
    internal fun reloadWelfare(){
        welfareF.reloadMyWelfare()
    }

    override fun onListFragmentInteraction(item: DOPServicesModel.WelfareModel) {
        TODO("not implemented")
    }

    /**
     * Pushes the detail screen under the tag "More" and then passes it the welfare item's detail
     * text and icon.
     */
    override fun onMoreDetailClicked(data: DOPServicesModel.WelfareModel) {
        val moreF = MyWelfareMoreDetailFragment.newInstance("More")
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.animator.slide_in_left,
                R.animator.slide_out_left,
                R.animator.slide_in_right,
                R.animator.slide_out_right
            )
            .replace(R.id.fragment_container, moreF, "More")
            .addToBackStack(null)
            .commit()
        moreF.setContent(data.detail, data.icon)

        supportActionBar?.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The welfare id is passed as a string to the confirmation dialog. The claim request is sent
     * only if the user confirms.
     */
    override fun onRequestBtnClicked(data: DOPServicesModel.WelfareModel) {
        displayClaimWelfareAlert(data.welfare_id.toString())
    }

    /**
     * Builds the history URL from the API host string resource plus a fixed path. The current
     * DOPApp token is passed along with the URL to the web view.
     */
    override fun onHistoryBtnClicked() {
        val url = getString(R.string.dop_api_host) + "/api/welfare/history"
        val webviewF = WebViewFragment.newInstance(url, DOPApp.instance.token)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.animator.slide_in_left,
                R.animator.slide_out_left,
                R.animator.slide_in_right,
                R.animator.slide_out_right
            )
            .replace(R.id.fragment_container, webviewF, "History")
            .addToBackStack(null)
            .commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The negative button only dismisses. The positive button runs claimWelfare on the IO
     * scheduler and delivers the result on the main thread, because the result dialogs are UI
     * work. On success it shows one message and reloads the welfare list; on error it shows a
     * different message and leaves the list unchanged.
     */
    private fun displayClaimWelfareAlert(welfare_id:String) {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("คุณยืนยันที่จะขอรับสิทธิใช่หรือไม่")

        builder.setNegativeButton("ไม่ใช่", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, arg1: Int) {
                dialog.dismiss()
            }
        })

        builder.setPositiveButton("ใช่", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, arg1: Int) {
                DOPServices.instance.claimWelfare(welfare_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        object : Consumer<DOPServicesModel.PostResultModel> {

                            @Throws(Exception::class)
                            override fun accept(res: DOPServicesModel.PostResultModel?) {
                                displayClaimWelfareResult("ระบบได้ส่งคำขอของคุณไปยังเจ้าหน้าที่เรียบร้อยแล้ว")
                                reloadWelfare()

                            }
                        },object : Consumer<Throwable> {
                            @Throws(Exception::class)
                            override fun accept(res: Throwable?) {
                                displayClaimWelfareResult("ระบบขัดข้อง กรุณาส่งคำขอใหม่หรือติดต่อเจ้าหน้าที่")
                            }
                        })
                // Dismisses the dialog right after subscribing, before the request completes. The
                // outcome appears later in a separate dialog.
                dialog.dismiss()
            }
        })

        val alert: androidx.appcompat.app.AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Shows msg as the title of a dialog with one button that only dismisses it.
     */
    internal fun displayClaimWelfareResult(msg:String){
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(msg)

        builder.setPositiveButton("ตกลง", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, arg1: Int) {
                dialog.dismiss()
            }
        })

        val alert: androidx.appcompat.app.AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Handles only profile-screen results that come back with RESULT_OK. If an Intent is returned,
     * its "nav" extra goes to navItemSelected: a returned nav_news id opens the news page, while a
     * missing extra gives -1 and only closes the drawer. RESULT_OK with no Intent calls logout().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == UserProfileActivity.REQ_NORMAL && resultCode == RESULT_OK){
            if(data != null) {
                val nav = data.getIntExtra("nav", -1)
                navItemSelected(nav)
            }else{
                logout()
            }
        }
    }
}
