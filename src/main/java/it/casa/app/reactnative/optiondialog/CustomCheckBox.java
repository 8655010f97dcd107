package it.casa.app.reactnative.optiondialog;

import android.content.Context;
import android.widget.CheckBox;

import it.casa.app.R;

/**
 * Checkbox whose look comes from two drawables, swapped according to the checked state.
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
    }

    public void setColorDeselected(String mColorDeselected) {
        this.mColorDeselected = mColorDeselected;
    }

    public void setColorSelected(String mColorSelected) {
        this.mColorSelected = mColorSelected;
    }


}
