/*
 * Checks the package's first module: its IS_TABLET constant as the screen size changes, the intent
 * it starts for location settings, and its Play Services check, which resolves false under
 * Robolectric.
 */
package it.casa.app.reactnative.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.PromiseImpl;

import it.casa.app.reactnative.ReactNativePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RCTDeviceUtilTest {

    private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final RCTDeviceUtil module = (RCTDeviceUtil) new ReactNativePackages().createNativeModules(context).get(0);

    @Test
    public void isTabletFromSevenInchesOfDiagonal() {
        // 320 x 470 px at 160 dpi is 2 by about 2.9 inches, a diagonal of about 3.5 inches, so not
        // a tablet. getConstants is called again after each qualifier change, so the constant
        // comes from the current configuration.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
        assertEquals(false, module.getConstants().get("IS_TABLET"));

        // 800 x 1280 px at 160 dpi: 5 x 8 inches.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        assertEquals(true, module.getConstants().get("IS_TABLET"));
    }

    @Test
    public void openLocationSettingsStartsTheSettingsScreenAsANewTask() {
        module.openLocationSettings();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // With exact equality, NEW_TASK must be the only flag on the started intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void googleApiIsNotAvailableWithoutPlayServices() {
        List<Object> results = new ArrayList<>();
        // Resolve and reject both append their first argument, so a single false in the list shows
        // that the promise resolved with false and was not rejected.
        module.googleApiAvailable(new PromiseImpl(args -> results.add(args[0]), args -> results.add(args[0])));

        assertEquals(List.of(false), results);
    }
}
