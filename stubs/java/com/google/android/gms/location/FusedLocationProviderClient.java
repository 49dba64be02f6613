package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' FusedLocationProviderClient (play-services-location), because
 * Google's fused location service can't be had here. It hands on to Android's LocationManager: the
 * last location is the newest last-known fix of the enabled providers, and updates are
 * LocationManager listeners on the GPS and network providers. So a device position set through
 * LocationManager (on Robolectric: ShadowLocationManager) reaches the app as it would on a phone.
 * The caller holds the location permission, as with Play services.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    /** Like the fused service, registrations are per app and keyed by callback, not per client. */
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // A second request with the same callback replaces the first.
        removeLocationUpdates(callback);
        Registration registration = new Registration(locationManager, callback);
        for (String provider : locationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(), registration, looper);
            }
        }
        REGISTRATIONS.put(callback, registration);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration = REGISTRATIONS.remove(callback);
        if (registration != null) {
            registration.locationManager.removeUpdates(registration);
        }
        return Tasks.forResult(null);
    }

    /**
     * Hands each fix from LocationManager to the app's callback.
     */
    private static final class Registration implements LocationListener {

        private final LocationManager locationManager;
        private final LocationCallback callback;

        Registration(LocationManager locationManager, LocationCallback callback) {
            this.locationManager = locationManager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onLocationChanged(List<Location> locations) {
            callback.onLocationResult(LocationResult.create(locations));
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
    }
}
