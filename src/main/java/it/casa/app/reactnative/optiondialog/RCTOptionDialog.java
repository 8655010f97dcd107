/*
 * Shows a single-choice dialog from JavaScript: a title, one row per option made of a checkbox and
 * a label, and a cancel button, styled by an optional map with title, button and options sections.
 * Tapping a row's checkbox or label calls the callback with that row's index, and tapping cancel
 * calls it with -1; each of these also closes the dialog. The AlertDialog is created before the
 * rows so the row listeners can capture it. The option colours are handed to each checkbox before
 * setChecked, which reads them.
 */
package it.casa.app.reactnative.optiondialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import it.casa.app.R;

public class RCTOptionDialog extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "RCTOptionDialog";

    public RCTOptionDialog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @SuppressWarnings("ConstantConditions")
    @ReactMethod
    public void show(@NonNull String prompt, @NonNull ReadableArray options, @NonNull final int selectedOptIndex, ReadableMap style, @NonNull final Callback callback) throws Exception {
        // get current activity
        if (getCurrentActivity() == null) {
            // Without a foreground activity nothing is shown and the callback is never called.
            return;
        }

        // grab screen density ratio
        final float scaleRatio = getReactApplicationContext().getResources().getDisplayMetrics().density;

        // other style modifiers
        ReadableMap titleStyle = style != null ? style.hasKey("title") ? style.getMap("title") : null : null;
        // Each section is null unless the style map exists and has that key, so every styling
        // block below is skipped when its section is absent.
        ReadableMap buttonsStyle = style != null ? style.hasKey("button") ? style.getMap("button") : null : null;
        ReadableMap optionsStyle = style != null ? style.hasKey("options") ? style.getMap("options") : null : null;

        // Prepare the custom dialog to be displayed
        final LayoutInflater inflater = getCurrentActivity().getLayoutInflater();
        // Inflating with a null parent means the root view's own layout_ attributes are not
        // applied.
        @SuppressWarnings("ConstantConditions") final View customDialog = inflater.inflate(R.layout.alert_dialog, null);
        final TextView alertTitle = customDialog.findViewById(R.id.alert_dialog_title);
        final LinearLayout optionsContainer = customDialog.findViewById(R.id.alert_dialog_options_container);
        final Button negativeButton = customDialog.findViewById(R.id.alert_dialog_negative_btn);

        alertTitle.setText(prompt);
        negativeButton.setText("CANCEL");

        // modify title if needed
        if (titleStyle != null) {
            if (titleStyle.hasKey("fontSize")) {
                // Font sizes are taken as sp, so they follow the user's text-size setting.
                alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleStyle.getInt("fontSize"));
            }

            if (titleStyle.hasKey("color")) {
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and some colour names;
                // anything else throws IllegalArgumentException out of show.
                alertTitle.setTextColor(Color.parseColor(titleStyle.getString("color")));
            }
        }

        // modify button if needed
        if (buttonsStyle != null) {
            if (buttonsStyle.hasKey("fontSize")) {
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonsStyle.getInt("fontSize"));
            }

            if (buttonsStyle.hasKey("color")) {
                negativeButton.setTextColor(Color.parseColor(buttonsStyle.getString("color")));
            }
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getCurrentActivity());
        alertDialogBuilder.setView(customDialog);
        // Created before the rows are built, because every row and button listener closes this
        // instance.
        final AlertDialog dialog = alertDialogBuilder.create();


        // Build options list
        if (options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                // Copied into a final local so the anonymous listeners can capture this row's
                // index.
                final int clickedOptIndex = i;

                // 1. init container (horizontal orientation)
                LinearLayout containerView = (LinearLayout) inflater.inflate(R.layout.checkbox, null);
                containerView.setPadding(0, dpToPixels(10, scaleRatio), 0, dpToPixels(10, scaleRatio));

                // 2.1 init checkbox
                CustomCheckBox checkBox = new CustomCheckBox(getReactApplicationContext());
                LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cbParams.setMargins(0, 0, dpToPixels(10, scaleRatio), 0);
                checkBox.setLayoutParams(cbParams);

                // 2.2 init option text
                TextView optionText = new TextView(getReactApplicationContext());
                optionText.setText(options.getString(i));
                optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                optionText.setPadding(0, 0, 0, 0);
                optionText.setClickable(true);
                // callback for option text clicked
                optionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.invoke(clickedOptIndex);
                        }
                        // Cancel closes the dialog after the callback. No cancel listener is set,
                        // so dismissing by back or by an outside tap calls no callback.
                        dialog.cancel();
                    }
                });

                // add option/checkbox styles
                if (optionsStyle != null) {
                    // These only store the colours, which take effect when setChecked runs below,
                    // so this block must stay before that call.
                    if (optionsStyle.hasKey("colorSelected")) {
                        checkBox.setColorSelected(optionsStyle.getString("colorSelected"));
                    }
                    if (optionsStyle.hasKey("colorDefault")) {
                        checkBox.setColorDeselected(optionsStyle.getString("colorDefault"));
                    }
                    if (optionsStyle.hasKey("fontSize")) {
                        optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionsStyle.getInt("fontSize"));
                    }
                    if (optionsStyle.hasKey("textLeftPadding")) {
                        // Unlike the dp-converted margins, this value goes to setPadding
                        // unchanged, so it is in raw pixels.
                        optionText.setPadding(optionsStyle.getInt("textLeftPadding"), 0, 0, 0);
                    }
                    // The label of the preselected row takes colorSelected and every other label
                    // takes colorDefault; a missing key leaves the TextView's default colour.
                    if (optionsStyle.hasKey("colorDefault") && clickedOptIndex != selectedOptIndex) {
                        optionText.setTextColor(Color.parseColor(optionsStyle.getString("colorDefault")));
                    }
                    if (optionsStyle.hasKey("colorSelected") && clickedOptIndex == selectedOptIndex) {
                        optionText.setTextColor(Color.parseColor(optionsStyle.getString("colorSelected")));
                    }
                }


                // Set current option as checked if it is the selected index
                checkBox.setChecked(clickedOptIndex == selectedOptIndex);

                // callback to select checkbox clicked
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.invoke(clickedOptIndex);
                        }
                        dialog.cancel();
                    }
                });

                // 3. add checkbox & text
                containerView.addView(checkBox, 0);
                containerView.addView(optionText, 1);

                // 4. add row to options list
                optionsContainer.addView(containerView, clickedOptIndex);
            }
        }

        // callback to cancel button click
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // invoke callback & close dialog
                if (callback != null) {
                    // -1 can never collide with an option index, since option indices start at 0.
                    callback.invoke(-1);  // UI clicked on negative button
                }
                dialog.cancel();
            }
        });


        // show dialog
        dialog.show();
    }


    // Convert DP to pixels
    private static int dpToPixels(int dpValue, float scaleRatio) {
        // Multiplies by the density and adds 0.5 so that truncation rounds to the nearest pixel.
        // For example, 10 dp at 1.75 gives 17.5 + 0.5 = 18 px, and at 2.625 gives 26.75, so 26 px.
        return (int) (dpValue * scaleRatio + 0.5f);
    }

}
