/*
 * Stand-in for the AMap location SDK (com.amap.api.location, obfuscated names as the app calls
 * them), whose served builds need AMap's servers: AMapLocationClient. It reports the fixes of the
 * device's own LocationManager (GPS and network providers; under Robolectric, the locations its
 * shadow is given): the last known fix at start, then each new one, on the main thread. Without a
 * location permission, or with no fix and no provider enabled, it reports a failure as AMap does.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reports fixes from the platform LocationManager instead of AMap's service. Start and stop are
 * posted to the main looper. Start checks the permission and the GPS and network providers,
 * reports the newest last-known fix, then asks for updates at the option's interval. Each fix
 * passes the mock and once-only checks, may get an address from the platform Geocoder, and goes to
 * a copy of the listener list.
 */
public class a_2 {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static String sApiKey;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<b_2> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** setApiKey */
    public static void G(String apiKey) {
        // The key is only stored and never read here, so any string works, unlike the AMap client,
        // which sends it to AMap's servers to authorise location requests.
        sApiKey = apiKey;
    }

    /** setLocationListener */
    public void a(b_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** setLocationOption */
    public void a(AMapLocationClientOption option) {
        this.option = option;
    }

    /** startLocation */
    public void bz() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    /** stopLocation */
    public void bA() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    private void start() {
        if (started) {
            return;
        }
        if (!hasPermission()) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        boolean anyEnabled = false;
        for (String provider : PROVIDERS) {
            if (!manager.isProviderEnabled(provider)) {
                continue;
            }
            anyEnabled = true;
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (!anyEnabled && last == null) {
            fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider enabled");
            return;
        }
        started = true;
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, option.interval, 0f, platformListener, Looper.getMainLooper());
            }
        }
        if (last != null) {
            report(last);
        }
    }

    private void stop() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(platformListener);
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void report(Location location) {
        if (!started) {
            return;
        }
        if (location.isFromMockProvider() && !option.mockEnable) {
            return;
        }
        AMapLocation fix = new AMapLocation(location);
        if (option.needAddress) {
            fillAddress(fix);
        }
        if (option.onceLocation) {
            stop();
        }
        dispatch(fix);
    }

    private void fillAddress(AMapLocation fix) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                fix.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
                        a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName());
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address for this fix; the coordinates still count
        }
    }

    private void fail(int errorCode, String errorInfo) {
        AMapLocation failure = new AMapLocation("");
        failure.setError(errorCode, errorInfo);
        dispatch(failure);
    }

    private void dispatch(AMapLocation location) {
        for (b_2 listener : new ArrayList<>(listeners)) {
            listener.a(location);
        }
    }
}
