/*
 * Exposes device helpers to JavaScript under the name RCTDeviceUtil. These are a constant telling
 * whether the screen diagonal is at least seven inches, a method that opens the system location
 * settings, and a promise-based check of Google Play services availability. The tablet test is
 * also a public static method, so native code can call it with any Context.
 */
package it.casa.app.reactnative.deviceutils;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RCTDeviceUtil extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "RCTDeviceUtil";
    private static final int REQUEST_CHECK_SETTINGS = 1;

    private ReactApplicationContext mContext;

    public RCTDeviceUtil(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Evaluated when the bridge collects constants; the diagonal is the same in either
        // orientation, since width and height only swap.
        constants.put("IS_TABLET", isTablet(mContext));
        return constants;
    }

    @ReactMethod
    public void openLocationSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The module holds the application context rather than an activity, and Android requires
        // NEW_TASK to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivities(new Intent[]{intent});
    }

    @ReactMethod
    public void googleApiAvailable(Promise promise) {
        int googleApiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);

        // Only SUCCESS counts as available
        promise.resolve(googleApiAvailability == ConnectionResult.SUCCESS);
    }

    /**
     * Returns <code>true</code> if the current device has a screen diagonal >= 7 inches
     */
    public static boolean isTablet(Context theContext) {
        boolean isTablet = false;

        try {
            DisplayMetrics dm = theContext.getResources().getDisplayMetrics();
            float dens = dm.densityDpi;
            // Pixels divided by dots per inch give inches. For example, 1080x1920 at 420 dpi is
            // about 2.57 by 4.57 inches with a diagonal near 5.24, so it is not a tablet, while
            // 1600x2560 at 240 dpi gives about 12.6.
            float widthi = dm.widthPixels / dens;
            float heighti = dm.heightPixels / dens;
            double sqInches = Math.pow(widthi, 2) + Math.pow(heighti, 2);
            double diagonal = Math.sqrt(sqInches);

            if (diagonal >= 7) {
                isTablet = true;
            }

        } catch (Throwable e) {
            // Any error while reading the metrics leaves the result false instead of propagating.
            Log.e(REACT_CLASS, "Failed to compute screen size");
        }

        return isTablet;
    }

}
