/*
 * Tracks the device's latest latitude and longitude. getLocation, which the constructor also runs,
 * registers this listener with each enabled provider and seeds the coordinates from that
 * provider's last fix. After that, onLocationChanged keeps them current until stopUsingGps
 * unregisters the listener. Until a fix arrives, both coordinates read 0.
 */
package co.kr.tordeno.bellacitta.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position from LocationManager. Location can be had while the network or GPS
 * provider is on; getLocation starts updates and takes the last known fix, stopUsingGps stops them.
 */
public class GpsInfo implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Tells whether the last enabled provider that getLocation tried registered without a
     * SecurityException; it is false when no provider is on.
     */
    private boolean canGetLocation = false;
    private double latitude = 0;
    private double longitude = 0;

    public GpsInfo(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Location found = null;
        // Reset on every call, so the flag describes this call only; with both providers off it
        // stays false and null is returned.
        canGetLocation = false;
        // Network comes before GPS, so when both have a last fix, GPS's fix is the one returned
        // and kept in the fields.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            canGetLocation = true;
            try {
                // Asks for at most one update per second and per metre moved. This overload
                // delivers updates on the calling thread's Looper, so getLocation must run on a
                // thread that has one, such as the main thread.
                locationManager.requestLocationUpdates(provider, 1000, 1, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    found = last;
                    // The last fix goes through onLocationChanged, so the fields are set the same
                    // way as by later updates.
                    onLocationChanged(last);
                }
            } catch (SecurityException e) {
                // Without location permission, the flag drops to false for this provider; a later
                // enabled provider can set it back to true.
                canGetLocation = false;
            }
        }
        return found;
    }

    public void stopUsingGps() {
        // Unregisters the listener from every provider at once; the last coordinates stay
        // readable.
        locationManager.removeUpdates(this);
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Offers the location settings when no provider is on. */
    public void showSettingsAlert() {
        // Must be given a context that can show a dialog and start an activity, such as an
        // Activity.
        new AlertDialog.Builder(context)
                .setTitle("GPS 설정")
                .setMessage("위치 서비스가 꺼져 있습니다. 설정으로 이동하시겠습니까?")
                .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("취소", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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
