/*
 * Stand-in for the aspect-ratio layout library (not served by a registry): the RelativeLayout that
 * MyAspectRatioView extends, with the four constructors it calls. MyAspectRatioView does the sizing.
 */
package me.mattak.aspect_ratio_layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This stub does no aspect-ratio sizing, unlike the library's layout.
 */
public class RelativeLayout extends android.widget.RelativeLayout {
    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
