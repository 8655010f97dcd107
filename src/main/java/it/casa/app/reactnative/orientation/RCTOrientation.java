package it.casa.app.reactnative.orientation;

import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RCTOrientation extends ReactContextBaseJavaModule implements LifecycleEventListener, EventListener {
    private static final String REACT_CLASS = "RCTOrientation";
    private static final String LANDSCAPE_STRING = "LANDSCAPE-LEFT";
    private static final String LANDSCAPE_REVERSE_STRING = "LANDSCAPE-RIGHT";
    private static final String PORTRAIT_STRING = "PORTRAIT";
    private static final String PORTRAIT_REVERSE_STRING = "PORTRAITUPSIDEDOWN";
    private static final String UNKNOWN_ORIENTATION = "UNKNOWN";

    private ReactApplicationContext mReactContext;
    private String mLastOrientation;
    private OrientationEventListener mOrientationEventListener;

    public RCTOrientation(ReactApplicationContext reactContext) {
        super(reactContext);

        mReactContext = reactContext;
        mLastOrientation = UNKNOWN_ORIENTATION;
    }

    /**
     * Listen for orientation changes and emit event to Javascript.
     */
    @ReactMethod
    public void initListener() {
        // A listener from an earlier call stops before it is replaced, so only one stays enabled.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }

        // SENSOR_DELAY_NORMAL sets the sensor sampling rate. Each reading arrives as degrees from
        // 0 to 359, or as -1 when the device lies flat.
        mOrientationEventListener = new OrientationEventListener(mReactContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                String newOrientation = getOrientation(orientation);

                // An unknown reading keeps the previous orientation, so laying the device flat
                // never emits an event.
                if(newOrientation == UNKNOWN_ORIENTATION) {
                    newOrientation = mLastOrientation;
                }

                // mLastOrientation only moves forward when an event is sent. A change seen while
                // the bridge is inactive is therefore emitted on a later reading.
                if (newOrientation != mLastOrientation && mReactContext.hasActiveCatalystInstance()) {
                    mLastOrientation = newOrientation;

                    mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("orientationDidChange", newOrientation);
                }
            }
        };

        // Registered once the listener exists, so the host's pause, resume and destroy reach it.
        mReactContext.addLifecycleEventListener(this);

        // The listener is enabled only when the sensor can report orientation.
        if(mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Stops listening to orientation changes.
     */
    @ReactMethod
    public void destroyListener() {
        // mOrientationEventListener is assigned only in initListener, so that method must have run
        // first. Unregistered too, so a later resume does not enable it again.
        mReactContext.removeLifecycleEventListener(this);
        mOrientationEventListener.disable();
    }

    /**
     * Returns the initial orientation constant.
     * @return {Map} constants - Constants mapping.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        int orientation = mReactContext.getResources().getConfiguration().orientation;

        Map<String, Object> constants = new HashMap<>();

        // Configuration.orientation is not in sensor degrees: a landscape configuration maps to the
        // label of the usual landscape turn, anything else to PORTRAIT.
        constants.put("initialOrientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_STRING : PORTRAIT_STRING);

        return constants;
    }

    /**
     * Stops orientation listener before destroying.
     */
    @Override
    public void onHostDestroy() {
        mOrientationEventListener.disable();
    }

    /**
     * Restarts orientation listener when receiving focus.
     */
    @Override
    public void onHostResume() {
        if(mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Stops orientation listener when leaving focus.
     */
    @Override
    public void onHostPause() {
        mOrientationEventListener.disable();
    }

    /**
     * Maps sensor degrees to a label. 230–290 (e.g. 270) is LANDSCAPE-LEFT and 50–110 (e.g. 90) is
     * LANDSCAPE-RIGHT. Any other non-negative value, including 0 and 180, is PORTRAIT, and
     * negative values give UNKNOWN.
     */
    private String getOrientation(int orientation) {
        if(orientation > -1) {
            if(orientation >= 230 && orientation <= 290) {
                return LANDSCAPE_STRING;
            }

            else if(orientation >= 50 && orientation <= 110) {
                return LANDSCAPE_REVERSE_STRING;
            }

            return PORTRAIT_STRING;
        }

        return UNKNOWN_ORIENTATION;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
