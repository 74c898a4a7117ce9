/*
 * A compat checkbox whose every constructor applies the THSarabunNew.ttf font from the app assets
 * and the dop_button_checkbox drawable as its box.
 */
package th.go.weldeto.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import th.go.weldeto.R;

public class DOPCheckBox extends AppCompatCheckBox {
    public DOPCheckBox(@NonNull Context context) {
        super(context);
        // Applied after super so it replaces any typeface or button drawable set through XML
        // attributes or a style; each instance loads the font file from assets again.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "THSarabunNew.ttf"));
        setButtonDrawable(R.drawable.dop_button_checkbox);
    }

    public DOPCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "THSarabunNew.ttf"));
        setButtonDrawable(R.drawable.dop_button_checkbox);
    }

    public DOPCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "THSarabunNew.ttf"));
        setButtonDrawable(R.drawable.dop_button_checkbox);
    }
}
