/*
 * Turns a native process-restart mechanism on or off for the app, together with a started Android
 * service. enable first checks that the manifest declares both this activity and the nested
 * Service, then hands off to startProtection or stopProtection. Those two methods share the static
 * enabled flag, guarded by lock. Starting loads the native library, starts the service and calls
 * startImpl with the package and this class's name; stopping stops the service and calls stopImpl.
 * The activity itself closes as soon as it is created.
 */
package com.telnolin.android.continuousexecution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

/**
 * This class is responsible for enabling process restarter protection.
 * 
 * <p>
 * Before calling {@link #enable(Context, boolean)} the manifest of the application
 * must declare this activity and its {@link Service}; this is verified by
 * {@link #checkManifest(Context)}.
 */
public final class IkarusProcessRestarter extends Activity {
	/**
	 * A missing manifest entry throws ManifestRequirementsNotMetException before any state
	 * changes; the return value says whether the requested state was reached.
	 */
	public static boolean enable(Context context, boolean state){
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		
		checkManifest(context);
		
		return state ? startProtection(context) : stopProtection(context);
	}
	
	/**
	 * Reads the flag under lock so it sees the value last written by startProtection or
	 * stopProtection.
	 */
	public static boolean isEnabled() {
		synchronized(lock) {
			return enabled;
		}
	}

    public static boolean startService(Context context) {
        // Context.startService returns null when no matching service exists, which is reported as
        // failure.
        if (context.startService(new Intent(context, Service.class)) == null) {
            Log.e("Could not start service " + Service.class.getName());
            return false;
        } else {
            Log.i("startService succeeded");
            return true;
        }
    }
    
    public static boolean stopService(Context context) {
        // Context.stopService returns false when no matching service is running, so stopProtection
        // then leaves enabled true.
        if (context.stopService(new Intent(context, Service.class))) {
            return true;
        } else {
            Log.e("Could not stop service " + Service.class.getName());
            return false;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The activity shows nothing and closes at once; its class name is what startProtection
    	// passes to startImpl.
    	finish();
    }
	
    /**
     * Entries match only by exact class name, and a null package info counts as undeclared. The
     * activity is checked first, so its exception is the one thrown when both are missing.
     */
    static public void checkManifest(Context context) {
    	PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
    	
		boolean foundRestarterActivity = false;

    	if (packageInfo != null && packageInfo.activities != null) {
    		for (ActivityInfo info : packageInfo.activities) {
    			if (info != null && info.name.equals(IkarusProcessRestarter.class.getName())) {
    				foundRestarterActivity = true;
    				break;
    			}
    		}
    	}
		
		if (!foundRestarterActivity) {
			throw new ManifestRequirementsNotMetException(IkarusProcessRestarter.class.getName() + " not declared");
		}
		

		boolean foundService = false;	
    	if (packageInfo != null && packageInfo.services != null) {
    		for (ServiceInfo info : packageInfo.services) {
    			if (info != null && info.name.equals(Service.class.getName())) {
    				foundService = true;
    				break;
    			}
    		}
    	}
		
		if (!foundService) {
			throw new ManifestRequirementsNotMetException(Service.class.getName() + " not declared");
		}
    }
    
    /**
     * lock guards every read and write of enabled made through the methods in this class.
     */
    public static final Object lock = new Object();
    public static boolean enabled = false;
	
	/**
	 * Does nothing and returns true when protection is already on.
	 */
	public static boolean startProtection(Context context) {
		synchronized (lock) {
			if (!enabled) {
				java.lang.System.loadLibrary("ikarus_android_continuousexecution");

				// startImpl runs only if the service started, and enabled becomes true only when
				// both succeed. Otherwise a service that did start is stopped again.
				enabled = startService(context) && startImpl(context.getPackageName(), IkarusProcessRestarter.class.getName());
				if (!enabled) {
					// The result is ignored here, since enabled is already false either way.
					context.stopService(new Intent(context, Service.class));
				}
			}
		
			return enabled;
		}
	}
	
	/**
	 * Already disabled counts as success. stopImpl runs only after the service has stopped; if
	 * stopImpl then fails, enabled stays true.
	 */
	public static boolean stopProtection(Context context) {
		synchronized (lock) {
			if (!enabled) {
				return true;
			}

			if (stopService(context) && stopImpl()) {
				enabled = false;
               return true;
			} else {
                return false;
			}
		}
	}

	public static native boolean startImpl(String packageName, String className);
	public static native boolean stopImpl();

	
	/**
	 * onBind returns null, so clients cannot bind to this service and it runs only when started.
	 */
	public static final class Service extends android.app.Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
    	@Override
    	public void onCreate() {
    		super.onCreate();
    		Log.i("Process protection service created");
    	}
    	
    	@Override
    	public void onDestroy() {
    		Log.i("Process protection service about to be destroyed");
    		super.onDestroy();
    	}
    	
    	@Override
    	public int onStartCommand(Intent intent, int flags, int startId) {
    		return super.onStartCommand(intent, flags, startId);
    	}
		
	}
}
