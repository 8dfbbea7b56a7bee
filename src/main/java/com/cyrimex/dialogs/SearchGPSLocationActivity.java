package com.cyrimex.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.cyrimex.R;
import com.cyrimex.adapters.CityAdapter;
import com.cyrimex.models.City;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;

import java.util.ArrayList;

/**
 * Lists the cities found near the device when there are several (extras "cities", "lat", "lon"
 * from SearchLocationDialog). The picked city is stored as SearchLocationDialog stores a single
 * match: with the device's coordinates.
 */
public class SearchGPSLocationActivity extends AppCompatActivity {

    private ArrayList<City> cityArrayList;
    private double myLat, myLon;
    private ListView listView_city;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gps_location);
        setTitle(getString(R.string.title_search_city));
        cityArrayList = (ArrayList<City>) getIntent().getSerializableExtra("cities");
        myLat = getIntent().getDoubleExtra("lat", 0);
        myLon = getIntent().getDoubleExtra("lon", 0);
        initLayout();
    }

    private void initLayout() {
        listView_city = findViewById(R.id.listView_city_gps);
        listView_city.setAdapter(new CityAdapter(SearchGPSLocationActivity.this, cityArrayList));
    }

    /**
     * Same steps as SearchLocationDialog.getSelectedCity: store, tell the listeners, reset the
     * first-run and custom prayer settings, close.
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
}
