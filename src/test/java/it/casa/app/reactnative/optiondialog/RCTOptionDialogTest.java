/*
 * Checks the package's third module by showing its dialog over a Robolectric activity and
 * inspecting the views. The dialog has a title, an options container with one row per option (a
 * CustomCheckBox followed by a TextView), and a negative button. The callback passed to show
 * records the choice in calls: the chosen index, or -1 for cancel. The style map sets sizes in sp,
 * colours and padding for the title, the button and the options; without it the check boxes stay
 * untinted. With no current activity, nothing is shown.
 */
package it.casa.app.reactnative.optiondialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import it.casa.app.R;
import it.casa.app.reactnative.ReactNativePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RCTOptionDialogTest {

    private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final List<Object> calls = new ArrayList<>();
    private RCTOptionDialog module;

    @Before
    public void setUp() {
        module = (RCTOptionDialog) new ReactNativePackages().createNativeModules(context).get(2);
    }

    /** Shows the dialog over the host's current activity, with "Rome", "Milan", "Turin" and the second selected. */
    private Dialog show(ReadableMap style) throws Exception {
        // show needs the host's current activity. onHostResume makes a new one current on each
        // call, so each call opens a new dialog, which ShadowDialog.getLatestDialog then returns.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        module.show("City", JavaOnlyArray.of("Rome", "Milan", "Turin"), 1, style, args -> calls.add(args[0]));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Rows are found by position in the options container, so row i matches element i of the
     * option array.
     */
    private static LinearLayout row(Dialog dialog, int index) {
        LinearLayout options = dialog.findViewById(R.id.alert_dialog_options_container);
        return (LinearLayout) options.getChildAt(index);
    }

    private static CustomCheckBox checkBox(Dialog dialog, int index) {
        return (CustomCheckBox) row(dialog, index).getChildAt(0);
    }

    private static TextView text(Dialog dialog, int index) {
        return (TextView) row(dialog, index).getChildAt(1);
    }

    /**
     * Converts sp to pixels with the current display metrics; getTextSize reports pixels, so the
     * style sizes can be compared within 0.01.
     */
    private static float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void showsThePromptOneRowPerOptionWithTheSelectedOneCheckedAndCancel() throws Exception {
        Dialog dialog = show(null);

        assertTrue(dialog.isShowing());
        assertEquals("City", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
        assertEquals(3, ((LinearLayout) dialog.findViewById(R.id.alert_dialog_options_container)).getChildCount());
        String[] names = {"Rome", "Milan", "Turin"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(dialog, i).getText().toString());
            assertEquals(i == 1, checkBox(dialog, i).isChecked());
            // No colours given: the drawables show untinted.
            assertNull(checkBox(dialog, i).getButtonTintList());
        }
        assertEquals("CANCEL", ((Button) dialog.findViewById(R.id.alert_dialog_negative_btn)).getText().toString());
    }

    @Test
    public void aRowsTextOrCheckboxReportsItsIndexAndCancelReportsMinusOne() throws Exception {
        Dialog dialog = show(null);
        // Clicking either the text or the check box of a row dismisses the dialog and reports that
        // row's index. Over the three dialogs, calls receives 2, 0 and -1 in that order.
        text(dialog, 2).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(null);
        checkBox(dialog, 0).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(null);
        dialog.findViewById(R.id.alert_dialog_negative_btn).performClick();
        assertFalse(dialog.isShowing());

        assertEquals(List.of(2, 0, -1), calls);
    }

    @Test
    public void appliesTheStyle() throws Exception {
        Dialog dialog = show(JavaOnlyMap.of(
                "title", JavaOnlyMap.of("fontSize", 22, "color", "#FF0000"),
                "button", JavaOnlyMap.of("fontSize", 18, "color", "#00FF00"),
                "options", JavaOnlyMap.of("fontSize", 16, "textLeftPadding", 12,
                        "colorSelected", "#0000FF", "colorDefault", "#888888")));

        TextView title = dialog.findViewById(R.id.alert_dialog_title);
        assertEquals(sp(22), title.getTextSize(), 0.01f);
        assertEquals(Color.RED, title.getCurrentTextColor());
        Button cancel = dialog.findViewById(R.id.alert_dialog_negative_btn);
        assertEquals(sp(18), cancel.getTextSize(), 0.01f);
        assertEquals(Color.GREEN, cancel.getCurrentTextColor());

        for (int i = 0; i < 3; i++) {
            // Only the selected row, index 1, takes colorSelected and the others take
            // colorDefault; the same colour is used for the text and the check box tint.
            int expected = i == 1 ? Color.BLUE : Color.parseColor("#888888");
            assertEquals(sp(16), text(dialog, i).getTextSize(), 0.01f);
            // textLeftPadding 12 becomes a left padding of 12 pixels, with no sp scaling as the
            // font sizes have.
            assertEquals(12, text(dialog, i).getPaddingLeft());
            assertEquals(expected, text(dialog, i).getCurrentTextColor());
            assertEquals(expected, checkBox(dialog, i).getButtonTintList().getDefaultColor());
        }
    }

    @Test
    public void showsNothingWithoutACurrentActivity() throws Exception {
        module.show("City", JavaOnlyArray.of("Rome"), 0, null, args -> calls.add(args[0]));

        // No onHostResume has run, so there is no current activity: no dialog is created and the
        // callback is never called.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(calls.isEmpty());
    }
}
