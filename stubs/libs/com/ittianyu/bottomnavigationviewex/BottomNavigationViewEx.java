/*
 * Stand-in for the BottomNavigationViewEx library (not served by a registry): a material
 * BottomNavigationView with the few extra calls that UserProfileActivity makes.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean animationEnabled = true;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Without the animation the selected label keeps the size of the others. */
    public void enableAnimation(boolean enable) {
        animationEnabled = enable;
        if (!enable) {
            for (View item : itemViews()) {
                TextView small = item.findViewById(R.id.smallLabel);
                ((TextView) item.findViewById(R.id.largeLabel)).setTextSize(0, small.getTextSize());
            }
        }
    }

    /** Shifting mode shows only the selected item's label. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting moves the selected item sideways. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setIconVisibility(boolean visible) {
        for (View item : itemViews()) {
            item.findViewById(R.id.icon).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The labels' text size, in sp. */
    public void setTextSize(float sp) {
        for (View item : itemViews()) {
            ((TextView) item.findViewById(R.id.smallLabel)).setTextSize(sp);
            ((TextView) item.findViewById(R.id.largeLabel)).setTextSize(animationEnabled ? sp * 14f / 12f : sp);
        }
    }

    /** Keeps the selected item and the pager's page in step, both ways. */
    public void setupWithViewPager(final ViewPager viewPager) {
        // This replaces any item-selected listener set earlier, whereas the library's version
        // still passes selections on to it.
        setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < getMenu().size(); i++) {
                if (getMenu().getItem(i) == item) viewPager.setCurrentItem(i);
            }
            return true;
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedItemId(getMenu().getItem(position).getItemId());
            }
        });
    }

    private View[] itemViews() {
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        View[] items = new View[menuView.getChildCount()];
        for (int i = 0; i < items.length; i++) items[i] = menuView.getChildAt(i);
        return items;
    }
}
