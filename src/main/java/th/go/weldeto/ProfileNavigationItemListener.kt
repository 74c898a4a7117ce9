/*
 * Answers bottom navigation taps with true for the home, dashboard and notifications ids, which
 * lets the bar mark that item selected, and with false for any other item.
 */
package th.go.weldeto

import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView

internal object ProfileNavigationItemListener : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_home -> {

                return true
            }
            R.id.navigation_dashboard -> {

                return true
            }
            R.id.navigation_notifications -> {

                return true
            }
        }
        return false
    }
}
