/*
 * Checks that launching the app past its splash screen lands on MainActivity, showing
 * MainMenuFragment with a btNews view.
 */
package th.go.weldeto

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import th.go.weldeto.fragments.MainMenuFragment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun theLauncherEndsOnTheMainScreenWithTheMainMenu() {
        // Points the services at the local server before the app starts.
        TestBackend.use()
        val main = launchApp() as MainActivity
        val menu = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(menu is MainMenuFragment)
        assertNotNull(menu!!.view!!.findViewById(R.id.btNews))
    }
}
