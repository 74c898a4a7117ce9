/*
 * Keeps its children inside a box of fixed proportions: onMeasure asks getMeasuredDimension for a
 * width and height derived from the incoming measure specs and the aspect fields, then passes both
 * to the parent layout as exact sizes.
 */
package th.go.weldeto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import me.mattak.aspect_ratio_layout.RelativeLayout;

/**
 * Sizes itself to aspectWidth:aspectHeight, which only the two-argument constructor reads from
 * XML; other constructors keep the square 1:1 default.
 */
public class MyAspectRatioView extends RelativeLayout {

    private int aspectWidth = 1, aspectHeight = 1;

    public MyAspectRatioView(Context context) {
        super(context);

    }

    public MyAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        aspectWidth = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "aspect_width", 1);
        aspectHeight = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "aspect_height", 1);
    }

    public MyAspectRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyAspectRatioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact specs stop the parent layout from resizing the box away from the computed ratio.
        int[] measuredDimension = getMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredDimension[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredDimension[1], MeasureSpec.EXACTLY));
    }

    public int[] getMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Both aspect values must be nonzero because each is a divisor; multiplying before
        // dividing limits integer truncation, e.g. 16:9 with width 320 gives height 9*320/16 =
        // 180.
        int calculatedWidth = originalHeight * aspectWidth / aspectHeight;
        int calculatedHeight = aspectHeight * originalWidth / aspectWidth;

        int finalWidth, finalHeight;

        // Needs layout params already set; any width other than wrap_content keeps the spec width
        // and derives the height, while wrap_content keeps the spec height and derives the width.
        if (this.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        } else {
            finalWidth = calculatedWidth;
            finalHeight = originalHeight;
        }
        return new int[]{finalWidth, finalHeight};
    }

}
