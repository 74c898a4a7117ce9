package th.go.weldeto

import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start, run in Robolectric: `mvn -B -ntp test -Dtest=AppStart`. It runs the stand-in back
 * end, opens the launcher activity that the manifest names, lets the splash screen run its course
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        TestBackend.use()
        val main = launchApp()
        val pager = main.view<ViewPager>(R.id.pagerContainer)
        // The pager gets its adapter only after the banner request returns, so reading it earlier
        // would fail on the !!.
        idleUntil { pager.adapter != null }
        val menu = main.view<NavigationView>(R.id.nav_view).menu
        println("screen: " + main.javaClass.simpleName)
        println("title: " + main.title)
        println("banners: " + pager.adapter!!.count)
        // Lists only the visible drawer items, so it shows the logged-out set rather than every
        // menu entry.
        println("drawer: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title.toString() })
    }
}
