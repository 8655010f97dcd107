/*
 * Tests the package's second module by sending accelerometer events through Robolectric's sensor
 * manager. After initListener, readings map to PORTRAIT, LANDSCAPE-LEFT or LANDSCAPE-RIGHT, and
 * each change is emitted as orientationDidChange through RCTDeviceEventEmitter. connectBridge
 * supplies that emitter as a mock, returned by a CatalystInstance mock with deep stubs. The
 * listener follows host pause and resume until destroyListener is called.
 */
package it.casa.app.reactnative.orientation;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import it.casa.app.reactnative.ReactNativePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class RCTOrientationTest {

    private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private RCTOrientation module;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        module = (RCTOrientation) new ReactNativePackages().createNativeModules(context).get(1);
    }

    /** Gives the context an active bridge whose RCTDeviceEventEmitter is the mock. */
    private void connectBridge() {
        CatalystInstance instance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        // Only getJSModule for the emitter has a fixed answer; any other call on the instance gets
        // Mockito's deep stubs.
        doReturn(emitter).when(instance).getJSModule(RCTDeviceEventEmitter.class);
        context.initializeWithInstance(instance);
    }

    /** An accelerometer reading that OrientationEventListener turns into these degrees. */
    private void turn(int degrees) {
        // Puts -cos and sin of (90 - degrees) on x and y with z at zero, so the device stands
        // upright. For 270 the reading is (1, 0, 0), for 90 it is (-1, 0, 0), and for 0 it is (0,
        // 1, 0).
        double angle = Math.toRadians(90 - degrees);
        send(new float[]{(float) -Math.cos(angle), (float) Math.sin(angle), 0});
    }

    private void lieFlat() {
        // All of gravity is on z, so the device lies flat. OrientationEventListener reports this
        // reading as an unknown orientation, which must emit nothing.
        send(new float[]{0, 0, 9.81f});
    }

    private void send(float[] values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
    }

    @Test
    public void initialOrientationFollowsTheConfiguration() {
        assertEquals("PORTRAIT", module.getConstants().get("initialOrientation"));

        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("LANDSCAPE-LEFT", module.getConstants().get("initialOrientation"));
    }

    @Test
    public void emitsEachNewOrientationButNotFlatReadingsOrRepeats() {
        connectBridge();
        module.initListener();

        // 270 gives LANDSCAPE-LEFT and 90 gives LANDSCAPE-RIGHT. 0 and 10 both give PORTRAIT, so
        // 10 is a repeat and is not emitted.
        turn(270);
        turn(90);
        lieFlat();
        turn(0);
        turn(10);

        InOrder order = inOrder(emitter);
        order.verify(emitter).emit("orientationDidChange", "LANDSCAPE-LEFT");
        order.verify(emitter).emit("orientationDidChange", "LANDSCAPE-RIGHT");
        order.verify(emitter).emit("orientationDidChange", "PORTRAIT");
        verifyNoMoreInteractions(emitter);
    }

    @Test
    public void aChangeSeenWithoutAnActiveBridgeIsEmittedOnALaterReading() {
        // The reading at 270 cannot be emitted without a bridge. The later reading at 275 is still
        // LANDSCAPE-LEFT but emits it once the bridge exists, so an orientation must not count as
        // sent until it has been emitted.
        module.initListener();
        // With no instance, reaching for the emitter would throw here.
        turn(270);

        connectBridge();
        turn(275);

        verify(emitter).emit("orientationDidChange", "LANDSCAPE-LEFT");
        verifyNoMoreInteractions(emitter);
    }

    @Test
    public void followsTheHostLifecycleUntilDestroyed() {
        connectBridge();
        module.initListener();

        // While the host is paused, the reading at 270 is ignored. After resume, 90 emits
        // LANDSCAPE-RIGHT. After destroyListener, a resume no longer starts listening, so 0 emits
        // nothing.
        context.onHostPause();
        turn(270);
        context.onHostResume(null);
        turn(90);

        module.destroyListener();
        context.onHostResume(null);
        turn(0);

        verify(emitter).emit("orientationDidChange", "LANDSCAPE-RIGHT");
        verifyNoMoreInteractions(emitter);
    }
}
