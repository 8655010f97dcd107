package it.casa.app.reactnative.optiondialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CheckBox;

import it.casa.app.R;

/**
 * Checkbox whose look comes from two drawables, swapped according to the checked state, each
 * tinted with the colour given for that state, if one was given.
 */
class CustomCheckBox extends CheckBox {

    private String mColorDeselected;
    private String mColorSelected;

    public CustomCheckBox(Context context) {
        super(context);
        // No label here; RCTOptionDialog shows the option text in a separate TextView.
        setText("");
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // The drawable is reapplied on every setChecked call, so it always follows the checked
        // state.
        if (checked) {
            setButtonDrawable(R.drawable.checkbox_selected);
        } else {
            setButtonDrawable(R.drawable.checkbox_deselected);
        }

        // With no colour given for the state, the drawable shows as it is.
        String color = checked ? mColorSelected : mColorDeselected;
        setButtonTintList(color != null ? ColorStateList.valueOf(Color.parseColor(color)) : null);
    }

    public void setColorDeselected(String mColorDeselected) {
        this.mColorDeselected = mColorDeselected;
    }

    public void setColorSelected(String mColorSelected) {
        this.mColorSelected = mColorSelected;
    }


}
