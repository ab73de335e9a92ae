/*
 * Provides a process-wide singleton of a device-specific implementation that is loaded at runtime
 * rather than linked. The implementation class is loaded with a DexClassLoader, first from the
 * installed device package, accepted only if it carries the system flag, and otherwise from a
 * fixed apk path. Subclasses expose version, properties, object creation and power-off. If
 * init(Context) has not run, getInstance falls back to the private init, which finds the
 * Application by reflection. Both paths share mInstLock and set mInstance only while it is null.
 */
package com.quarovel.device;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import dalvik.system.DexClassLoader;

public abstract class SDK {
	private static final String POSIN_INST_PKG = "com.quarovel.device";
	private static final String POSIN_EXT_PKG = "/system/etc/posin/posindevice.apk";
	private static final String SDK_IMPL_CLASS = "com.quarovel.device.SdkImpl";
	
	private static final String TAG = "PosinSDK";
	private static SDK mInstance = null;//Instance of SDK.
	private static Object mInstLock = new Object();

	/**
	 * Same loading steps as init(Context), but it takes the context from
	 * ActivityThread.currentApplication by reflection and does no locking, relying on getInstance
	 * holding mInstLock.
	 */
	private static void init() throws Throwable {
		if(mInstance == null) {
			Log.d(TAG, "init()");
			Class activityThread = Class.forName("android.app.ActivityThread");
			Application app = (Application)activityThread.getMethod("currentApplication").invoke(null, (Object[])null);
			Context mContext = app.getApplicationContext();
			String dataDir = mContext.getApplicationInfo().dataDir;
			try {//plan: a
				Context context =  mContext.createPackageContext(POSIN_INST_PKG,
					Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
				ApplicationInfo ai = context.getApplicationInfo();
				// A package without the system flag is rejected by throwing into the catch, which
				// then tries the fixed apk path.
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					throw new SecurityException("not a system package");
				// The app data directory serves as the DexClassLoader's optimized output
				// directory, and SDK's own loader is the parent, so the loaded class can be cast
				// to SDK.
				mInstance = (SDK)new DexClassLoader(ai.sourceDir, dataDir, null,
						SDK.class.getClassLoader()).loadClass(SDK_IMPL_CLASS).newInstance();
			} catch (Exception e) {
				try {//plan: b
					mInstance = (SDK)new DexClassLoader(POSIN_EXT_PKG, dataDir, null,
							SDK.class.getClassLoader()).loadClass(SDK_IMPL_CLASS).newInstance();
				} catch (Exception e2) {
					// Both attempts' exceptions are printed before the single RuntimeException, so
					// the cause of each is visible.
					e.printStackTrace();
					e2.printStackTrace();
					throw new RuntimeException("failed to load com.quarovel.device");
				}
			}
		}
	}

	public static void init(Context mContext) throws Throwable {
		synchronized (mInstLock) {
			// Once an instance exists, later calls return at once, so calling init again has no
			// effect.
			if(mInstance != null)
				return;
			Log.d(TAG, "init()");
			String dataDir = mContext.getApplicationInfo().dataDir;
			try {//plan: a
				Context context =  mContext.createPackageContext(POSIN_INST_PKG,
						Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
				ApplicationInfo ai = context.getApplicationInfo();
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					throw new SecurityException("not a system package");
				mInstance = (SDK)new DexClassLoader(ai.sourceDir, dataDir, null,
						SDK.class.getClassLoader()).loadClass(SDK_IMPL_CLASS).newInstance();
			} catch (Exception e) {
				try {//plan: b
					mInstance = (SDK)new DexClassLoader(POSIN_EXT_PKG, dataDir, null,
							SDK.class.getClassLoader()).loadClass(SDK_IMPL_CLASS).newInstance();
				} catch (Exception e2) {
					e.printStackTrace();
					e2.printStackTrace();
					throw new RuntimeException("failed to load com.quarovel.device");
				}
			}
		}
	}

	public static synchronized SDK getInstance() throws Throwable {
		synchronized (mInstLock) {
			if(mInstance == null) {
				init();
			}
			return mInstance;
		}
	}
	
	public abstract String getVersion();
	
	public abstract Object newInstance(String name) throws Throwable;
	
	public abstract String getProperty(String name) throws Throwable;

	public abstract void powerOff() throws Throwable;
	
}
