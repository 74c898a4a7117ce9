/*
 * A Material TextInputLayout subclass whose three constructors each hand their arguments to the
 * superclass first and then call setFont with the same context, so any font handling for every
 * construction path goes through that one helper.
 */
package th.go.weldeto.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInput extends TextInputLayout {

    private Typeface faceLight;
    public CustomTextInput(@NonNull Context context) {
        super(context);
        setFont(context);
    }

    public CustomTextInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public CustomTextInput(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    private void setFont(Context context){
    }
}
