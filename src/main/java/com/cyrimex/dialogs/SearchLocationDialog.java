/*
 * Lets the user set their location either from a GPS fix or by handing off to the manual search
 * screen. The location button runs a permission check, reads the device position into myLat/myLon,
 * then starts a background task that asks LocationHelper for cities near those coordinates. The
 * number of matches decides the next step: none opens manual search, one is saved directly,
 * several open a list screen with the coordinates attached. Saving stores the city, broadcasts a
 * location change, updates preferences and closes the activity.
 */
package com.cyrimex.dialogs;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cyrimex.R;
import com.cyrimex.models.City;
import com.cyrimex.utils.GPSTracker;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;
import com.cyrimex.utils.helper.LocationHelper;

import java.util.ArrayList;

public class SearchLocationDialog extends Activity {

    /**
     * Created in onCreate; if construction throws SQLiteException the activity shows an error and
     * finishes.
     */
    private LocationHelper locationHelper;
    /**
     * Written by getLocation on the UI thread before the task starts, then read by the task and by
     * both saving paths.
     */
    private double myLon, myLat;
    /**
     * True only when the last getLocation call produced a non-zero position.
     */
    private boolean gps = false;
    private Button manualSearchButton, localisationButton;
    /**
     * Latest lookup task, kept so a new tap can cancel one still running.
     */
    private LoadCitiesByGPS loadCitiesByGPS;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request.
     */
    private static final int REQUEST_LOCATION = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through LocaleHelper before any resource lookup in this
        // activity.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_location_dialog);
        initLayout();
        try {
            locationHelper = new LocationHelper(getApplicationContext());
        } catch (SQLiteException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initLayout() {
        localisationButton = findViewById(R.id.btn_localisation);
        manualSearchButton = findViewById(R.id.btn_manual_location);

        localisationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCitiesByGPS();
            }
        });

        manualSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManualSearchDialog();
            }
        });
    }

    private void openManualSearchDialog() {
        // Finishing here means backing out of manual search does not return to this chooser.
        Intent intent = new Intent(getApplicationContext(), SearchManualLocationActivity.class);
        startActivity(intent);
        finish();
    }

    private void openGPSCitiesSearchDialog(ArrayList<City> cities) {
        Intent intent = new Intent(getApplicationContext(), SearchGPSLocationActivity.class);
        intent.putExtra("cities", cities);
        // Coordinates travel with the list so the next screen can store the device position with
        // the chosen city.
        intent.putExtra("lat", myLat);
        intent.putExtra("lon", myLon);
        startActivity(intent);
        finish();
    }

    /**
     * When permission is not yet granted this returns early; onRequestPermissionsResult calls back
     * here once the user grants it.
     */
    private void getCitiesByGPS() {
        if (!mayRequestLocation()) {
            return;
        }
        getLocation();
        if (gps) {
            startLoadingCityGps();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.message_gps_localisation), Toast.LENGTH_LONG).show();
        }
    }

    private void cancelLoadingCityGps() {
        if (loadCitiesByGPS != null && loadCitiesByGPS.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) may interrupt the background query, and a cancelled AsyncTask skips
            // onPostExecute.
            loadCitiesByGPS.cancel(true);
        }
    }

    private void startLoadingCityGps() {
        // Cancelling first means only the newest lookup can deliver results.
        cancelLoadingCityGps();
        loadCitiesByGPS = new LoadCitiesByGPS();
        loadCitiesByGPS.execute();
    }

    private class LoadCitiesByGPS extends AsyncTask<String, String, ArrayList<City>> {
        private ProgressDialog progress;
        ArrayList<City> cities = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(SearchLocationDialog.this);
            progress.setMessage(getString(R.string.message_loading_location));
            progress.show();
            // Disabled during the lookup so the user cannot jump to manual search mid-query;
            // onPostExecute re-enables it.
            manualSearchButton.setEnabled(false);
        }

        @Override
        protected ArrayList<City> doInBackground(String... params) {
            // Runs off the UI thread, using the coordinates captured just before execute.
            return locationHelper.findCityGps(myLat, myLon);
        }

        @Override
        protected void onPostExecute(ArrayList<City> cities) {
            manualSearchButton.setEnabled(true);
            progress.dismiss();
            // Dispatch by match count, e.g. three nearby cities open the list screen, exactly one
            // is saved at once.
            if (cities.size() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.message_location_not_found), Toast.LENGTH_LONG).show();
                openManualSearchDialog();
            } else if (cities.size() == 1) {
                getSelectedCity(cities.get(0));
            } else {
                openGPSCitiesSearchDialog(cities);
            }
        }
    }

    /**
     * The city's own coordinates are replaced by the device position before it is stored, so the
     * saved location is where the user actually is.
     */
    public void getSelectedCity(City city) {
        city.setLatitude(myLat);
        city.setLongitude(myLon);
        DbHelperPrayer dbHelper = new DbHelperPrayer(getApplicationContext());
        dbHelper.addLocation(city);
        Intent intent = new Intent();
        intent.setAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        sendBroadcast(intent);
        PreferencesManager preferenceManager = new PreferencesManager(getApplicationContext());
        preferenceManager.setFirstTime(false);
        preferenceManager.setCustomPrayerSettings(false);
        finish();
    }

    private void getLocation() {
        GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
        if (gpsTracker.canGetLocation()) {
            myLat = gpsTracker.getLatitude();
            myLon = gpsTracker.getLongitude();
            // A position of exactly 0/0 means no fix was obtained
            gps = myLat != 0 || myLon != 0;
        } else {
            gps = false;
        }
    }

    private boolean mayRequestLocation() {

        // Below API 23 location permission is granted at install time, so no runtime check
        // applies.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        if (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.e("checkSelfPermission", "true");
            return true;
        }
        // Every path that does not already hold the permission returns false so the caller stops;
        // any retry comes through onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(permission.ACCESS_COARSE_LOCATION)) {
            Log.e("should Show Permission", "if");
            showMessageOKCancel(getString(R.string.permission_rationale), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            Log.e("should Show Permission", "else");
            requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            Log.e("on Permissions Result", "if");
            // Only a single granted result reruns the lookup; a denial does nothing further.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("on Permissions Result", "granted");
                getCitiesByGPS();
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so the dialog only closes through OK, which requests the permission, or
        // Cancel.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.title_btn_ok), okListener)
                .setNegativeButton(getString(R.string.title_btn_cancel), cancelListener)
                .create()
                .show();

    }

}
