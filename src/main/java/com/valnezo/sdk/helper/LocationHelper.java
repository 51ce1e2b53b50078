package com.valnezo.sdk.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.valnezo.sdk.ValnezoCore;

/**
 * Requests location updates and reports the first received fix.
 */
public class LocationHelper implements LocationListener{
    /**
     * Static, so every new instance replaces the context used by all instances.
     */
    private static Context context;
    private LocationManager locationManager;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void requestUpdates() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        if (locationManager != null) {
            // Each provider check is guarded on its own, so one failing check does not stop the
            // other.
            try {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                //ignore
            }
            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                //ignore
            }
            try{
                // GPS is preferred; the network provider is used only when GPS is off. Updates
                // need at least 30 seconds and 10 meters between fixes. If neither provider is
                // enabled, nothing is requested.
                if (gpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000,
                            10, this);
                } else if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 1000,
                            10, this);
                }
            }catch (Exception e){
                //ignore
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Longitude is passed before latitude. Updates are removed after the first non-null
            // fix, so each request reports once.
            ValnezoCore.reportLocation(location.getLongitude(), location.getLatitude());
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(this);
                }catch (Exception e){
                    //ignore
                }
            }
        }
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
