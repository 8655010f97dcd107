/*
 * Tests the package's fifth module against HostActivity, which passes requests to Android and
 * passes their results back to the module's PermissionListener. checkPermission resolves whether a
 * permission is held. requestPermission asks for it and resolves with the outcome.
 * checkPermissionAndRequest asks for it and calls the granted or denied callback. A permission
 * already held is answered without asking. Tests answer a request by replaying its code and
 * permissions into onRequestPermissionsResult, and each call needs a current activity that is
 * permission aware.
 */
package it.casa.app.reactnative.permissions;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import it.casa.app.reactnative.ReactNativePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RCTPermissionsManagerTest {

    /**
     * In ReactActivity's role: hands permission requests to Android and their results to the
     * listener, and drops the listener once it says that nothing is pending.
     */
    public static class HostActivity extends Activity implements PermissionAwareActivity {
        private PermissionListener listener;

        @Override
        public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
            this.listener = listener;
            // Only the latest listener is kept: a second request through the same activity
            // replaces the first one's listener.
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
            // A result that arrives with no stored listener is ignored. While the listener returns
            // false it stays in place, so later results still reach it.
            if (listener != null && listener.onRequestPermissionsResult(requestCode, permissions, results)) {
                listener = null;
            }
        }
    }

    private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final RCTPermissionsManager module = (RCTPermissionsManager) new ReactNativePackages().createNativeModules(context).get(4);
    private final List<Object> results = new ArrayList<>();

    /** Each request gets its own activity: Android answers a second one at once while the first is open. */
    private HostActivity resume() {
        // setup takes the activity through its start-up lifecycle, and onHostResume makes it the
        // context's current activity, which every module call needs.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        context.onHostResume(activity);
        return activity;
    }

    private PromiseImpl promise() {
        // Resolve records the boolean; a rejection records "rejected", which no expected list
        // contains.
        return new PromiseImpl(args -> results.add(args[0]), args -> results.add("rejected"));
    }

    private static void answer(HostActivity activity, int... outcomes) {
        // Answers the latest request made on the activity, after checking that it asked for fine
        // location.
        answer(activity, shadowOf(activity).getLastRequestedPermission(), outcomes);
    }

    private static void answer(HostActivity activity, ShadowActivity.PermissionsRequest request, int... outcomes) {
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, outcomes);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    }

    @Test
    public void checkPermissionResolvesWhetherItIsGranted() {
        // The permission name is also exported as a constant under its own name.
        assertEquals(ACCESS_FINE_LOCATION, module.getConstants().get("ACCESS_FINE_LOCATION"));
        resume();

        module.checkPermission(ACCESS_FINE_LOCATION, promise());
        grant();
        module.checkPermission(ACCESS_FINE_LOCATION, promise());

        // Robolectric starts with the permission not held. grant marks it held for the
        // application, so the second check resolves true.
        assertEquals(List.of(false, true), results);
    }

    @Test
    public void requestPermissionResolvesWithTheOutcome() {
        HostActivity granting = resume();
        module.requestPermission(ACCESS_FINE_LOCATION, promise());
        answer(granting, PERMISSION_GRANTED);

        HostActivity denying = resume();
        module.requestPermission(ACCESS_FINE_LOCATION, promise());
        answer(denying, PERMISSION_DENIED);

        HostActivity interrupted = resume();
        module.requestPermission(ACCESS_FINE_LOCATION, promise());
        // An empty result array, as when the request is interrupted, counts as not granted.
        answer(interrupted);

        grant();
        HostActivity alreadyGranted = resume();
        module.requestPermission(ACCESS_FINE_LOCATION, promise());
        // When the permission is already held, no request reaches Android, and the promise still
        // resolves true.
        assertNull(shadowOf(alreadyGranted).getLastRequestedPermission());

        assertEquals(List.of(true, false, false, true), results);
    }

    @Test
    public void checkPermissionAndRequestCallsTheCallbackOfTheOutcome() {
        HostActivity denying = resume();
        module.checkPermissionAndRequest(ACCESS_FINE_LOCATION, args -> results.add("granted"), args -> results.add("denied"));
        answer(denying, PERMISSION_DENIED);

        HostActivity granting = resume();
        module.checkPermissionAndRequest(ACCESS_FINE_LOCATION, args -> results.add("granted"), args -> results.add("denied"));
        answer(granting, PERMISSION_GRANTED);

        grant();
        resume();
        module.checkPermissionAndRequest(ACCESS_FINE_LOCATION, args -> results.add("granted at once"), args -> results.add("denied"));

        assertEquals(List.of("denied", "granted", "granted at once"), results);
    }

    @Test
    public void eachResultReachesTheRequestOfItsCode() {
        HostActivity activity = resume();
        module.requestPermission(ACCESS_FINE_LOCATION, promise());
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        // The other kind of request while the first is open: Android denies it at once.
        module.checkPermissionAndRequest(ACCESS_FINE_LOCATION, args -> results.add("granted"), args -> results.add("denied"));
        // The second request gets an immediate result with its own code, and its callbacks record
        // "denied". The module's listener must return false at that point, or HostActivity would
        // drop it and the answer to the first request's code would be lost; that answer then
        // resolves true.
        answer(activity, first, PERMISSION_GRANTED);

        assertEquals(List.of("denied", true), results);
    }

    @Test
    public void requestsNeedAPermissionAwareActivity() {
        // First with no current activity, then with one that is not permission aware.
        for (int i = 0; i < 2; i++) {
            // Each call throws IllegalStateException, both with no activity and with a plain
            // Activity, before any promise or callback is settled, so nothing is recorded.
            assertThrows(IllegalStateException.class, () -> module.checkPermission(ACCESS_FINE_LOCATION, promise()));
            assertThrows(IllegalStateException.class, () -> module.requestPermission(ACCESS_FINE_LOCATION, promise()));
            assertThrows(IllegalStateException.class, () -> module.checkPermissionAndRequest(ACCESS_FINE_LOCATION, args -> { }, args -> { }));
            context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        }
        assertEquals(List.of(), results);
    }
}
