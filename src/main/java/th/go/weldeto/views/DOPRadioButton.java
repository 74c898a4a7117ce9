/*
 * A compat radio button whose every constructor applies the THSarabunNew.ttf asset font and the
 * dop_button_radio drawable as its indicator.
 */
package th.go.weldeto.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import th.go.weldeto.R;

public class DOPRadioButton extends AppCompatRadioButton {
    public DOPRadioButton(Context context) {
        super(context);
        // Set after super, so these override any font or button drawable given by XML attributes
        // or a style; each instance loads the font file again.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "THSarabunNew.ttf"));
        setButtonDrawable(R.drawable.dop_button_radio);
    }

    public DOPRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "THSarabunNew.ttf"));
        setButtonDrawable(R.drawable.dop_button_radio);
    }

    public DOPRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "THSarabunNew.ttf"));
        setButtonDrawable(R.drawable.dop_button_radio);
    }
}
