/*
 * Builds the package's modules on a fresh bridge context and checks their names in order, that
 * each one holds that same context, and that the package gives no view managers. The other tests
 * take modules by position in this list, so their indices depend on the order checked here.
 */
package it.casa.app.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReactNativePackagesTest {

    @Test
    public void createsTheFiveModulesBoundToTheContextAndNoViewManagers() throws Exception {
        ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
        ReactNativePackages reactPackage = new ReactNativePackages();
        // getReactApplicationContext is reached by reflection and made accessible, so that each
        // module's context can be compared by identity with assertSame.
        Method moduleContext = BaseJavaModule.class.getDeclaredMethod("getReactApplicationContext");
        moduleContext.setAccessible(true);

        List<String> names = new ArrayList<>();
        for (NativeModule module : reactPackage.createNativeModules(context)) {
            names.add(module.getName());
            assertSame(context, moduleContext.invoke(module));
        }

        assertEquals(Arrays.asList("RCTDeviceUtil", "RCTOrientation", "RCTOptionDialog",
                "RCTMigrationManager", "RCTPermissionsManager"), names);
        assertTrue(reactPackage.createViewManagers(context).isEmpty());
    }
}
