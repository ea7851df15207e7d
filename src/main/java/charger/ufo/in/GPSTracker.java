/*
 * Reads the newest last known location when constructed, and again on each getLatitude() or
 * getLongitude() call, without asking for updates. getLocation() first refreshes the public
 * provider flags. Then, with location permission, it picks between the GPS and network fixes by
 * time and copies the winner into location, latitude and longitude. When no fix is found these
 * fields keep their earlier values, which start at null and 0.0.
 */
package charger.ufo.in;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * The device's location, read from LocationManager: the newest last known location of the GPS and network
 * providers. isGPSEnabled tells whether the GPS provider is on; canGetLocation whether any of the two is.
 */
public class GPSTracker {

    private final Context mContext;
    private LocationManager locationManager;

    /**
     * These are public and rewritten by each getLocation() call, so they reflect the providers'
     * state at the last read.
     */
    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;
    public boolean canGetLocation = false;

    Location location;
    public double latitude;
    public double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return location;
            }
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // This is set before the permission check, so canGetLocation can be true while no
            // position can be read.
            canGetLocation = isGPSEnabled || isNetworkEnabled;
            if (!hasLocationPermission()) {
                return location;
            }
            Location best = null;
            if (isGPSEnabled) {
                best = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network fix replaces the GPS one only when it is strictly newer, e.g. GPS at
            // time 1000 and network at 2000 gives the network fix; with equal times the GPS fix
            // stays.
            if (isNetworkEnabled) {
                Location network = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (network != null
                        && (best == null || network.getTime() > best.getTime())) {
                    best = network;
                }
            }
            // With no fix from either provider, the previous location, latitude and longitude are
            // kept unchanged.
            if (best != null) {
                location = best;
                latitude = best.getLatitude();
                longitude = best.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public double getLatitude() {
        // Each getter runs a fresh read, so a latitude and a longitude taken in two calls can come
        // from different fixes.
        getLocation();
        return latitude;
    }

    public double getLongitude() {
        getLocation();
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Asks the user to turn location on: "Settings" opens the system's location settings.
     */
    public void showSettingsAlert() {
        // A dialog needs an Activity's window, so any other context, or an Activity that is
        // finishing, shows nothing.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.gpstracker_settings_title);
        alertDialog.setMessage(R.string.gpstracker_settings_message);
        alertDialog.setPositiveButton(R.string.gpstracker_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });
        alertDialog.setNegativeButton(R.string.gpstracker_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
}
