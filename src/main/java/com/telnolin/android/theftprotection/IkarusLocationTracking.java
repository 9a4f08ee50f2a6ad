package com.telnolin.android.theftprotection;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;

/**
 * Gives access to the geo-location of the device.
 */
public abstract class IkarusLocationTracking {

    public final Context context;
    public final LocationListener gpsListener;
    public final LocationListener networkListener;
    public final GpsTimeout gpsTimeout = new GpsTimeout();
    public final Handler gpsHandler = new Handler(Looper.getMainLooper());
    public final NetworkTimeout networkTimeout = new NetworkTimeout();
    public final Handler networkHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared timeout logic. Each instance is paired with one LocationForwarder: the forwarder
     * cancels the timeout when a location arrives, and the timeout removes the forwarder's updates
     * when it fires first.
     */
    public abstract class LocationTimeout implements Runnable {

        public LocationListener listener;

        /**
         * Set by a fix; arming the timeout again clears it, so a later call to run() has a live
         * timeout.
         */
        public boolean canceled = false;

        public final void cancel() {
            canceled = true;
        }

        public void setListener(LocationListener listener) {
            this.listener = listener;
        }

        public abstract void onTimeout();

        /**
         * The log line uses toString, which the subclasses override to give the timeout's name.
         */
        public final void stopUpdates() {
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Log.i("Timeout reached, stopping " + toString());
                locationManager.removeUpdates(listener);
            }
        }

        @Override
        public final void run() {
            Log.i("LocationListenerTimeout run() called, canceled == " + (canceled ? "true" : "false"));
            // When a fix arrives first, the queued runnable is not removed. It still runs, and
            // this flag turns it into a no-op.
            if (!canceled) {
                stopUpdates();
                onTimeout();
            }
        }

    }

    /**
     * Step one of the fallback chain: when GPS gives no fix within 60 seconds, network location is
     * tried.
     */
    public class GpsTimeout extends LocationTimeout {

        @Override
        public void onTimeout() {
            Log.i("GPS location listener timed out, starting network location listener");
            startNetworkLocation();
        }

        @Override
        public String toString() {
            return GpsTimeout.class.getSimpleName();
        }

    }

    /**
     * Last step: when the network gives no fix within 60 seconds, the last known location is used.
     */
    public class NetworkTimeout extends LocationTimeout {

        @Override
        public void onTimeout() {
            Log.i("Network location listener timed out, attempting to retrieve last known location");
            getLastKnownLocation();
        }

        @Override
        public String toString() {
            return NetworkTimeout.class.getSimpleName();
        }

    }

    public class LocationForwarder implements LocationListener {

        public final LocationTimeout timeout;

        public LocationForwarder(LocationTimeout timeout) {
            this.timeout = timeout;
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * Only the first fix is used. Updates for this listener are removed right after it is
         * forwarded.
         */
        @Override
        public void onLocationChanged(Location location) {
            Log.i("Received location, canceling corresponding timeout");
            timeout.cancel();
            onLocationInformationAvailable(location);
            final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        }

    }

    /**
     * A missing permission is reported to onPermissionNotAvailable but does not end tracking; it
     * falls through to network location.
     */
    public final void startGpsLocation() {
        final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e("getSystemService(Context.LOCATION_SERVICE) returned null for GPS service!");
            onLocationCannotBeObtained();
            return;
        }
        final boolean hasPermission = IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasPermission) {
            Log.w("ACCESS_FINE_LOCATION permission not available");
            onPermissionNotAvailable(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!hasPermission || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.i("No GPS available");
            startNetworkLocation();
        } else {
            Log.i("Starting GPS location listener");
            // requestLocationUpdates without a Looper argument needs a calling thread that has
            // one, so registration is posted to the main looper. The timeout is armed from the
            // same thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // At most one update every 30 seconds (30000 ms) and only after 50 m of
                    // movement. The 60000 ms timeout ends the wait after 60 seconds.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 50, gpsListener);
                    Log.i("Starting GPS timeout");
                    // Removing first keeps a single pending timeout when this runs again before
                    // the previous one fired.
                    gpsHandler.removeCallbacks(gpsTimeout);
                    gpsTimeout.canceled = false;
                    gpsHandler.postDelayed(gpsTimeout, 60000);
                }
            });
        }
    }

    public final void startNetworkLocation() {
        final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e("getSystemService(Context.LOCATION_SERVICE) returned null for network service, cannot do anything else!");
            return;
        }
		// A null LocationManager above ends here with no callback at all, unlike startGpsLocation.
		// Without a location permission network updates cannot be requested either.
		if (!IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				|| !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.i("No network service available, attempting to retrieve last known location");
			getLastKnownLocation();
        }
		else {
            Log.i("Starting network location listener");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            30000, 50, networkListener);
                    Log.i("Starting network timeout");
                    networkHandler.removeCallbacks(networkTimeout);
                    networkTimeout.canceled = false;
                    networkHandler.postDelayed(networkTimeout, 60000);
                }
            });
        }
    }

	/**
	 * The GPS last-known location is preferred, with network as fallback. Without
	 * ACCESS_FINE_LOCATION neither is queried, so both onPermissionNotAvailable and
	 * onLocationCannotBeObtained are called.
	 */
	public final void getLastKnownLocation() {

		final boolean hasPermission = IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		if (!hasPermission) {
			Log.w("ACCESS_FINE_LOCATION permission not available");
			onPermissionNotAvailable(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (hasPermission) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		if (location == null) {
			Log.e("Retrieving last known location failed for both GPS and network service type!");
			onLocationCannotBeObtained();
		}
		else {
			Log.i("Sending last known location SMS");
			onLocationInformationAvailable(location);
		}

	}

    /**
     * Constructs the tracker with application context.
     *
     * @param context
     *          application context used to retrieve the location through
     *          {@link LocationManager}
     *
     * @throws NullPointerException
     *          if context is {@code null}
     */
    public IkarusLocationTracking(Context context) {
        if (context == null)
            throw new NullPointerException("context cannot be null");
        // The timeouts are field initializers and already exist here. Each forwarder gets its
        // timeout and each timeout gets its forwarder back, so the two reference each other.
        this.context = context;
        gpsListener = new LocationForwarder(gpsTimeout);
        networkListener = new LocationForwarder(networkTimeout);
        gpsTimeout.setListener(gpsListener);
        networkTimeout.setListener(networkListener);
    }

    /**
     * <p>
     * Starts listening for GPS location, falling back to network location and finally to the
     * last known location. Each listener stops after 60 seconds, or when the location has been
     * determined.
     * </p>
     *
     * <p>
     * If location information could be determined, {@link #onLocationInformationAvailable(Location)}
     * is called. If location information could not be determined, {@link #onLocationCannotBeObtained()}
     * is called.
     * </p>
     *
     * <p>
     * <b>Note:</b> You should check if either GPS or network location is available using
     * {@link IkarusLocationTracking#isAvailable(android.content.Context)} before calling this
     * method.
     * </p>
     */
    public final void run() {
        startGpsLocation();
    }

    /**
     * Called when location information could be determined.
     *
     * @param location
     *          The location information determined.
     */
    public abstract void onLocationInformationAvailable(Location location);

    /**
     * Called when location information could not be determined, either because no location
     * service is available or because no last known location exists.
     */
    public abstract void onLocationCannotBeObtained();

	/**
	 * Called when the tracker was unable to obtain the needed Android permissions.
	 * <p>
	 * See {@link IkarusPermissionChecker}.
	 * </p>
	 *
	 * @param permission
	 *            The name of the permission, e.g. <code>Manifest.permission.ACCESS_FINE_LOCATION</code>
	 */
	public abstract void onPermissionNotAvailable(String permission);

    /**
     * Checks if the tracker can be used in this device.
     *
     * @return <code>true</code> if either the GPS or the network provider is enabled on the device.
     */
	public static boolean isAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// No location service at all counts as unavailable.
		if (locationManager == null)
			return false;
		return	locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Cuts the decimal string to 10 characters, without rounding. Sign and point count toward the
	 * 10. Example: 48.20849171234 gives "48.2084917", and -16.3738191234 gives "-16.373819".
	 */
	public static String formatCoordinate(double coordinate) {
		String c = String.valueOf(coordinate);
		if (c.length() > 10)
			c = c.substring(0, 10);
		return c;
	}

    /**
     * Returns a URL leading to a Google map that shows a user the given geo-location information.
     *
     * @param topLevelDomain
     *          the Google top-level domain to use (e.g. <code>com</code> for Google US, <code>de</code>
     *          for Google Germany)
     * @param loc
     *          the Location object for which the URL should be constructed
     *
     * @return
     *          a URL showing a Google map centered on the geo-location information provided
     */
    public static String getGoogleMapsAddress(String topLevelDomain, Location loc) {

        if (topLevelDomain == null)
            throw new NullPointerException("topLevelDomain cannot be null");
        if (loc == null)
            throw new NullPointerException("location cannot be null");

        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        // Coordinates are joined as "lat,+lon" in the q parameter. topLevelDomain is inserted as
        // given.
        return "https://maps.google." + topLevelDomain + "/?q=" + formatCoordinate(lat) + ",+" + formatCoordinate(lon);
    }
}
