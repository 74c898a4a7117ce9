package th.go.weldeto.views

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * The main menu's banner pager.
 */
class ViewPagerCustomDuration(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
