package it.casa.app.reactnative.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RCTPermissionsManager extends ReactContextBaseJavaModule implements PermissionListener {
    /**
     * Each request that reaches the system takes the current code and then increments it. Pending
     * entries in mCallbacks and mCallbacksByResult therefore never share a key.
     */
    private int mRequestCode = 0;
    private final SparseArray<Callback> mCallbacks = new SparseArray<>();
    private final Map<Integer, Map<Integer, Callback>> mCallbacksByResult = new HashMap<>();

    private static final String REACT_CLASS = "RCTPermissionsManager";

    public RCTPermissionsManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the permission constants exposed to JavaScript.
     *
     * @return The exposed permissions
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        constants.put("ACCESS_FINE_LOCATION", Manifest.permission.ACCESS_FINE_LOCATION);

        return constants;
    }

    /**
     * Check if requested permission is already granted or not.
     *
     * @param permission The permission to check
     * @param promise   A promise object
     */
    @ReactMethod
    public void checkPermission(String permission, Promise promise) {
        PermissionAwareActivity activity = getPermissionAwareActivity();

        // checkSelfPermission exists from API 23. Earlier versions grant permissions at install
        // time, so true is resolved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = activity.checkSelfPermission(permission);

            promise.resolve(permissionCheck == PackageManager.PERMISSION_GRANTED);
            return;
        }

        promise.resolve(true);
    }

    /**
     * Request for a specific permission.
     *
     * @param permission The permission to request
     */
    @ReactMethod
    public void requestPermission(String permission, final Promise promise) {
        PermissionAwareActivity activity = getPermissionAwareActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int permissionCheck = activity.checkSelfPermission(permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                promise.resolve(true);
                return;
            }

            // The callback is stored before requestPermissions is called, so the entry exists when
            // the result arrives under this code.
            mCallbacks.put(mRequestCode, new Callback() {
                @Override
                public void invoke(Object... result) {
                    // result[0] is the boxed int outcome passed from onRequestPermissionsResult,
                    // and equals compares it with an autoboxed PERMISSION_GRANTED.
                    promise.resolve(result[0].equals(PackageManager.PERMISSION_GRANTED));
                }
            });

            activity.requestPermissions(new String[]{permission}, mRequestCode, this);

            mRequestCode += 1;
            return;
        }

        promise.resolve(true);
    }

    /**
     * Request permission and execute provided callbacks with
     * granted & denied outcomes.
     *  @param permission The permission to request
     * @param onGranted The callback called if the permission was granted
     * @param onDenied The callback called if the permission was denied
     */
    @ReactMethod
    public void checkPermissionAndRequest(String permission, Callback onGranted, Callback onDenied) {
        PermissionAwareActivity activity = getPermissionAwareActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = activity.checkSelfPermission(permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onGranted.invoke();
                return;
            }

            // This table maps outcomes to callbacks, and the result handler looks up the callback
            // by outcome value.
            Map<Integer, Callback> result = new HashMap<>();

            result.put(PackageManager.PERMISSION_GRANTED, onGranted);
            result.put(PackageManager.PERMISSION_DENIED, onDenied);

            mCallbacksByResult.put(mRequestCode, result);

            activity.requestPermissions(new String[]{permission}, mRequestCode, this);

            mRequestCode += 1;
            return;
        }

        onGranted.invoke();
    }

    /**
     * Invoke appropriate callbacks on permission request result.
     *
     * @param requestCode  Unique request code
     * @param permissions  The related permissions
     * @param outcomes Results outcome as a list of GRANTED or DENIED
     * @return Whether no requests remain pending
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] outcomes) {
        // The map that is read is the one that holds the request's code.
        Callback callback = mCallbacks.get(requestCode);

        if (callback != null) {
            // An empty outcomes array, as when the request dialog is interrupted, counts as
            // denied.
            callback.invoke(outcomes.length > 0 ? outcomes[0] : PackageManager.PERMISSION_DENIED);

            mCallbacks.remove(requestCode);

            // Returning true once nothing is pending lets the activity drop this listener.
            return mCallbacks.size() == 0 && mCallbacksByResult.size() == 0;
        }

        Map<Integer, Callback>result = mCallbacksByResult.get(requestCode);

        // Any first outcome other than GRANTED, and an empty array, invokes onDenied.
        if (outcomes.length > 0 && outcomes[0] == PackageManager.PERMISSION_GRANTED) {
            result.get(PackageManager.PERMISSION_GRANTED).invoke();
        } else {
            result.get(PackageManager.PERMISSION_DENIED).invoke();
        }

        mCallbacksByResult.remove(requestCode);

        return mCallbacks.size() == 0 && mCallbacksByResult.size() == 0;
    }

    /**
     * Get the current React activity or make sure we are actually running
     * on top of one.
     *
     * @return The activity if in a correct state
     */
    private PermissionAwareActivity getPermissionAwareActivity() {
        // This throws instead of returning null, so every request method fails immediately when no
        // suitable activity is attached.
        Activity activity = getCurrentActivity();

        if (activity == null) {
            throw new IllegalStateException("Tried to use permissions API while not attached to an Activity.");
        } else if (!(activity instanceof PermissionAwareActivity)) {
            throw new IllegalStateException("Tried to use permissions API but the host Activity doesn't" +
                    " implement PermissionAwareActivity.");
        }

        return (PermissionAwareActivity) activity;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
