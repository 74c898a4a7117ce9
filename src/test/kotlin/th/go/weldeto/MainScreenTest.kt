/*
 * Checks MainActivity's main menu in Robolectric: the banner pager filled from TestBackend and its
 * timed auto-advance, the menu buttons and drawer items that open pages in WebViewFragment, back
 * and up navigation to MainMenuFragment, and the login prompt for the money button. Time moves
 * only when a test drives the main looper, with idle for work already posted and idleFor to step
 * the clock past the banners' five-second interval. Each test gets a fresh MainActivity from its
 * property initializer, started after TestBackend.use has run.
 */
package th.go.weldeto

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.viewpagerindicator.CirclePageIndicator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.time.Duration

import th.go.weldeto.fragments.MainMenuFragment
import th.go.weldeto.fragments.WebViewFragment
import th.go.weldeto.views.MainMenuButton
import th.go.weldeto.views.MyAspectRatioView

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val backend = TestBackend.use()
    private val main = start<MainActivity>(Intent(DOPApp.instance, MainActivity::class.java))
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Holds either the menu fragment or a web page, depending on where navigation has gone.
     */
    private fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * The banners arrive over the network, so the pager has no adapter until that response is
     * handled. Callers must get the pager through here before counting or paging.
     */
    private fun pager(): ViewPager {
        val pager = main.view<ViewPager>(R.id.pagerContainer)
        idleUntil { pager.adapter != null }
        return pager
    }

    /**
     * Fails unless a web page is shown, then returns the last URL that the shadowed WebView was
     * asked to load.
     */
    private fun shownUrl(): String? {
        val page = shown()
        assertTrue(page is WebViewFragment)
        return shadowOf(page!!.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl
    }

    /**
     * When up is true the toolbar's up navigation is used, otherwise back. After a second of
     * idling, the menu must be shown again and the toolbar icon must be the drawer arrow, not an
     * up arrow.
     */
    private fun backToMenu(up: Boolean) {
        if (up) main.onSupportNavigateUp() else main.onBackPressed()
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(shown() is MainMenuFragment)
        assertTrue(main.view<Toolbar>(R.id.toolbar).navigationIcon is DrawerArrowDrawable)
    }

    @Test
    fun theBannersFillThePagerWithItsIndicatorAndAdvanceEveryFiveSeconds() {
        val pager = pager()
        // TestBackend serves two banners.
        assertEquals(2, pager.adapter!!.count)
        val indicator = main.view<CirclePageIndicator>(R.id.pageIndicator)
        // The indicator keeps its pager in a private field. The field is read by reflection to
        // prove the indicator was bound to this pager.
        assertSame(pager, CirclePageIndicator::class.java.getDeclaredField("mViewPager").apply { isAccessible = true }.get(indicator))
        // 5100 ms passes one five-second step with some margin. Starting at page 0, one step gives
        // page 1, and with two banners the next step wraps back to 0.
        looper.idleFor(Duration.ofMillis(5100))
        assertEquals(1, pager.currentItem)
        looper.idleFor(Duration.ofMillis(5100))
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun aBannerWithARedirectUrlOpensItAndOneWithoutDoesNothing() {
        val pager = pager()
        // Banner 1 has no redirect URL, so tapping it starts nothing. Banner 0 opens its URL in
        // another app through ACTION_VIEW.
        pager.getChildAt(1).findViewById<ImageView>(R.id.imageView).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        pager.getChildAt(0).findViewById<ImageView>(R.id.imageView).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://gold-dop.dop.go.th/News", intent.dataString)
    }

    @Test
    fun theMenuWorksWhenTheBannersFailToLoad() {
        // The server is stopped before a new activity starts, so its banner request fails. The
        // menu buttons must still work.
        backend.stop()
        try {
            val main = start<MainActivity>(Intent(DOPApp.instance, MainActivity::class.java))
            looper.idleFor(Duration.ofSeconds(2))
            main.view<View>(R.id.btNews).performClick()
            looper.idle()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is WebViewFragment)
        } finally {
            backend.start(backend.port)
        }
    }

    @Test
    fun theBannerLoopStopsWithTheMenuAndStartsAgainWhenItComesBack() {
        pager()
        main.view<View>(R.id.btNews).performClick()
        // Eleven seconds would be two banner steps. They must not run while the web page covers
        // the menu.
        looper.idleFor(Duration.ofSeconds(11))
        assertTrue(shown() is WebViewFragment)
        backToMenu(up = false)
        val pager = pager()
        // Once the menu is back, one step after its return moves the pager to page 1, which shows
        // the loop started again.
        looper.idleFor(Duration.ofMillis(5100))
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun eachMenuButtonAndDrawerItemOpensItsPageAndUpOrBackReturnsToTheMenu() {
        val url = AppSetting.url
        // Each button is paired with the AppSetting URL its page must load. btBuy is paired with
        // buy2.
        val buttons = mapOf(R.id.btNews to url.news, R.id.btStat to url.stat, R.id.btLaw to url.law, R.id.btCall to url.call,
            R.id.btBuy to url.buy2, R.id.btTravel to url.travel, R.id.btStory to url.story, R.id.btTimebank to url.timebank,
            R.id.btOlderfund to url.olderfund, R.id.btOlderfund2 to url.olderfund2, R.id.btElderlycare to url.elderlycare)
        for ((id, address) in buttons) {
            shown()!!.requireView().findViewById<View>(id).performClick()
            looper.idle()
            assertEquals(address, shownUrl())
            // Only btNews goes back with up and the others use back, so both routes to the menu
            // are covered.
            backToMenu(up = id == R.id.btNews)
        }
        // Drawer items open the same pages. contact is reached only from the drawer in this map.
        val items = mapOf(R.id.nav_news to url.news, R.id.nav_stat to url.stat, R.id.nav_law to url.law, R.id.nav_call to url.call,
            R.id.nav_buy to url.buy2, R.id.nav_travel to url.travel, R.id.nav_story to url.story, R.id.nav_contact to url.contact)
        for ((id, address) in items) {
            main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
            looper.idle()
            assertEquals(address, shownUrl())
            backToMenu(up = true)
        }
    }

    @Test
    fun backWalksThePageHistoryFirstAndOtherSchemesGoToAnotherApp() {
        main.view<View>(R.id.btCall).performClick()
        looper.idle()
        val webView = shown()!!.requireView().findViewById<WebView>(R.id.webview)
        // Two history entries give the WebView a page to go back to.
        shadowOf(webView).pushEntryToHistory(AppSetting.url.call)
        shadowOf(webView).pushEntryToHistory(AppSetting.url.contact)
        // With history present, back calls goBack once on the same WebView instead of leaving the
        // page.
        main.onBackPressed()
        looper.idle()
        assertSame(webView, shown()!!.requireView().findViewById<WebView>(R.id.webview))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // A tel: link is handed to another app as an intent. true means the WebView does not load
        // it itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "tel:1300"))
        assertEquals("tel:1300", shadowOf(main).nextStartedActivity.dataString)
        // From here on the shadow checks whether any activity can take each intent. The unknown
        // scheme below has none, yet it is still reported as handled.
        shadowOf(main.application).checkActivities(true)
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "no-such-app://open"))
        // Ordinary https links stay inside the WebView.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://gold-dop.dop.go.th/News"))
        backToMenu(up = false)
    }

    @Test
    fun theMenusViewsMeasureAndDrawWithoutTheirLayoutAttributes() {
        // Built in code, so no layout attributes are set. With a height of 0 and exact specs of
        // 300 wide by 500 high, it still measures 300 high, the same as its width.
        val square = MyAspectRatioView(main).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) }
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        assertEquals(300, square.measuredHeight)
        // A button laid out by hand at 100 by 100 must draw without throwing.
        MainMenuButton(main).apply { layout(0, 0, 100, 100) }.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun moneyWhileLoggedOutAsksToLogIn() {
        // While logged out, the money button shows a login_needed dialog instead of opening a
        // page.
        main.view<View>(R.id.btMoney).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.login_needed), shadowOf(dialog).title)
        // The negative button only closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        looper.idle()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(main).nextStartedActivityForResult)
        main.view<View>(R.id.btMoney).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button starts LoginActivity for a result, and the menu stays shown
        // underneath.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        assertTrue(shown() is MainMenuFragment)
    }
}
