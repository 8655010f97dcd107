/*
 * Registers the app's native modules with React Native. When the framework asks this package for
 * modules, it records the given context and returns new instances of the device-utility,
 * orientation, option-dialog, migration and permission modules. It supplies no view managers. The
 * stored context can be read through getReactContext, but only after createNativeModules has run.
 */
package it.casa.app.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import it.casa.app.reactnative.deviceutils.RCTDeviceUtil;
import it.casa.app.reactnative.migration.RCTMigrationManager;
import it.casa.app.reactnative.optiondialog.RCTOptionDialog;
import it.casa.app.reactnative.orientation.RCTOrientation;
import it.casa.app.reactnative.permissions.RCTPermissionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactNativePackages implements ReactPackage {
	
	/**
	 * Set by createNativeModules and null until the framework has asked for modules.
	 */
	ReactContext mReactContext;
	
	public ReactContext getReactContext() {
		return this.mReactContext;
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// Overwritten on each call, so the getter returns the context from the most recent call.
		this.mReactContext = reactContext;
		
		List<NativeModule> nativeModules = new ArrayList<>();
		nativeModules.add(new RCTDeviceUtil(reactContext));
		nativeModules.add(new RCTOrientation(reactContext));
		nativeModules.add(new RCTOptionDialog(reactContext));
		nativeModules.add(new RCTMigrationManager(reactContext));
		nativeModules.add(new RCTPermissionsManager(reactContext));
		
		return nativeModules;
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
