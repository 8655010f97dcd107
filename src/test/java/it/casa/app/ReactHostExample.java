package it.casa.app;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import it.casa.app.reactnative.ReactNativePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does what React Native's host does when it loads this package (builds the modules
 * on a new context) and prints the name and constants that each module exports to JavaScript.
 * Run it with: mvn -q test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    public void start() {
        ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
        for (NativeModule module : new ReactNativePackages().createNativeModules(context)) {
            System.out.println(module.getName() + " " + ((BaseJavaModule) module).getConstants());
        }
    }
}
