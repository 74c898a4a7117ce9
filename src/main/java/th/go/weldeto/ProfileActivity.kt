/*
 * Hosts a profile screen. On creation it inflates the layout and wires the bottom navigation bar
 * to the shared ProfileNavigationItemListener object. It also registers itself for back-stack
 * changes, turns on the action bar's up arrow and adds a ProfileFragment built with two empty
 * strings.
 */
package th.go.weldeto

import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import th.go.weldeto.fragments.ProfileFragment

class ProfileActivity : DOPFontActivity(), FragmentManager.OnBackStackChangedListener {
    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener = ProfileNavigationItemListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        val navView: BottomNavigationView = findViewById(R.id.navigation)
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        val fragment = ProfileFragment.newInstance("", "")
        supportFragmentManager.addOnBackStackChangedListener(this)

        // The !! throws if the activity's theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment)
            .commit()
    }

    override fun onBackStackChanged() {
        TODO("not implemented")
    }

}
