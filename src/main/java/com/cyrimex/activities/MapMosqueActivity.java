package com.cyrimex.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyrimex.R;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;

/**
 * Hands the route from the device (keyLatitude, keyLongitude) to the chosen mosque (keyLat,
 * keyLng, keyName) to the device's maps app as a directions link, then finishes. When no app can
 * open the link, a toast says so.
 */
public class MapMosqueActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openDirections(extras.getDouble(GlobalVariables.keyLatitude), extras.getDouble(GlobalVariables.keyLongitude),
                    extras.getDouble(GlobalVariables.keyLat), extras.getDouble(GlobalVariables.keyLng),
                    extras.getString(GlobalVariables.keyName));
        }
        finish();
    }

    private void openDirections(double myLat, double myLon, double lat, double lng, String name) {
        Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&origin=" + myLat + "," + myLon
                + "&destination=" + lat + "," + lng);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.message_no_map_app, name),
                    Toast.LENGTH_LONG).show();
        }
    }
}
