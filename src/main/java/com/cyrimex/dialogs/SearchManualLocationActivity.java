/*
 * Implements a two-step location picker: a paged, searchable country list, then a paged,
 * searchable city list for the chosen country, swapped with a ViewSwitcher. Each list is filled by
 * an AsyncTask that asks LocationHelper for one page matching the current search text and appends
 * it to the list backing that list's adapter. Typing resets the page to 1 and reloads, while
 * scrolling to the end fetches the next page until an empty page clears the matching isMore flag.
 * Choosing a city stores it, broadcasts the change, logs an analytics event, updates preferences
 * and closes the screen; the return button undoes the country selection.
 */
package com.cyrimex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrimex.R;
import com.cyrimex.adapters.CityAdapter;
import com.cyrimex.adapters.CountryAdapter;
import com.cyrimex.models.City;
import com.cyrimex.models.Country;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;
import com.cyrimex.utils.helper.LocationHelper;
import com.cyrimex.widgets.LoadMoreListView;

import java.util.ArrayList;

public class SearchManualLocationActivity extends Activity {

    private PreferencesManager preferenceManager;

    /**
     * Same list instances are handed to the adapters, so the tasks mutate these lists and then
     * call notifyDataSetChanged.
     */
    private ArrayList<Country> countryArrayList = new ArrayList<>();
    private ArrayList<City> cityArrayList = new ArrayList<>();
    private CountryAdapter countryAdapter;
    private CityAdapter cityAdapter;

    private EditText et_search_country, et_search_city;
    private LoadMoreListView listView_country;
    private LoadMoreListView listView_city;
    private Button returnButton, cancelButton;

    private ViewSwitcher viewSwitcher_search;
    private ProgressBar progressBarCountry, progressBarCity;

    /**
     * Latest tasks, kept so a new search or onDestroy can cancel one still running.
     */
    private LoadCities loadCities;
    private LoadAllCountries loadAllCountries;
    private LocationHelper locationHelper;

    /**
     * Starts as an empty Country; LoadCities returns no results while its code is null.
     */
    private Country selectedCountry = new Country();

    /**
     * One-based page numbers; page 1 marks a fresh load that uses the progress bar, later pages a
     * load-more that ends with onLoadMoreComplete.
     */
    private int pageCountry = 1, pageCity = 1;
    /**
     * Set false once a page comes back empty and reset to true whenever the search restarts.
     */
    private Boolean isMoreCountry = true, isMoreCity = true;

    private static final String screenName = "Search Screen";

    private static final int REQUEST_LOCATION = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through LocaleHelper before any resource lookup here.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it sits at the top.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferenceManager = new PreferencesManager(getApplicationContext());
        setContentView(R.layout.activity_search_manual_location);

        initLayout();
        setTitle(getString(R.string.title_search_country));
        // Needs the views that initLayout just looked up.
        initComponents();

        try {
            locationHelper = new LocationHelper(getApplicationContext());
        } catch (SQLiteException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            finish();
            // Returning here skips adapter setup and the first load, so no task runs without a
            // helper.
            return;
        }

        countryAdapter = new CountryAdapter(SearchManualLocationActivity.this, countryArrayList);
        listView_country.setAdapter(countryAdapter);

        cityAdapter = new CityAdapter(SearchManualLocationActivity.this, cityArrayList);
        listView_city.setAdapter(cityAdapter);

        // First load: page 1 with the empty search text.
        startLoadingCountry();
    }


    private void initLayout() {
        listView_country = findViewById(R.id.listView_country);
        listView_city = findViewById(R.id.listView_city);
        et_search_country = findViewById(R.id.et_search_country);
        et_search_city = findViewById(R.id.et_search_city);
        viewSwitcher_search = findViewById(R.id.viewSwitcher_search);
        progressBarCountry = findViewById(R.id.progressBar_search_country);
        progressBarCity = findViewById(R.id.progressBar_search_city);
        returnButton = findViewById(R.id.btn_return_search);
        cancelButton = findViewById(R.id.btn_cancel_search);
    }

    private void initComponents() {


        listView_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        listView_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses getSelectedCountry: hides this button, restores the country title and
                // switches back to the country list.
                returnButton.setVisibility(View.GONE);
                setTitle(getString(R.string.title_search_country));
                viewSwitcher_search.showPrevious();
                cityArrayList.clear();
                cityAdapter.notifyDataSetChanged();
                // Setting the text fires the city watcher, which starts a new city load;
                // cancelLoadingCity right after stops it so nothing lands in the hidden list.
                et_search_city.setText("");
                cancelLoadingCity();
                isMoreCity = true;
                pageCity = 1;
            }
        });

        et_search_country.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts the country search, e.g. typing "fr" after "f" clears
                // the list and loads page 1 for "fr".
                countryArrayList.clear();
                isMoreCountry = true;
                pageCountry = 1;
                startLoadingCountry();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_search_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // LoadCities also clears the list for page 1, but clearing here empties it before
                // the new results arrive.
                cityArrayList.clear();
                isMoreCity = true;
                pageCity = 1;
                startLoadingCity();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView_country.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: if page 3 came back empty, isMoreCountry is false and further scrolling
                // only ends the load-more indicator.
                if (isMoreCountry) {
                    pageCountry++;
                    startLoadingCountry();
                } else
                    listView_country.onLoadMoreComplete();
            }
        });

        listView_city.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isMoreCity) {
                    pageCity++;
                    startLoadingCity();
                } else
                    listView_city.onLoadMoreComplete();
            }
        });
    }

    public void getSelectedCountry(Country country) {
        // Only a country with a non-empty code switches to the city step and loads its first page
        // of cities.
        if (country == null || country.getCountryCode().isEmpty()) return;
        selectedCountry = country;
        setTitle(getString(R.string.title_search_city));
        viewSwitcher_search.showNext();
        returnButton.setVisibility(View.VISIBLE);
        startLoadingCity();
    }

    public void getSelectedCity(City city) {
        // Unlike the GPS path, the city is stored with its own coordinates untouched.
        DbHelperPrayer dbHelper = new DbHelperPrayer(getApplicationContext());
        dbHelper.addLocation(city);
        Intent intent = new Intent();
        intent.setAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        sendBroadcast(intent);

        sendEventAnalytics(city);

        preferenceManager.setFirstTime(false);
        preferenceManager.setCustomPrayerSettings(false);
        finish();
    }

    private void sendEventAnalytics(City city) {
        // Logs a SELECT_CONTENT event with the city id, name plus country name, and "Manual" as
        // the method.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("item_location_id", String.valueOf(city.getId()));
        bundle.putString("location", city.getName() + " " + city.getCountryName());
        bundle.putString("method", "Manual");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void cancelLoadingCountry() {
        if (loadAllCountries != null && loadAllCountries.getStatus() != AsyncTask.Status.FINISHED) {
            loadAllCountries.cancel(true);
        }
    }

    private void startLoadingCountry() {
        // Cancelling first means only the newest search can deliver results, since a cancelled
        // AsyncTask skips onPostExecute.
        cancelLoadingCountry();
        loadAllCountries = new LoadAllCountries();
        loadAllCountries.execute();
    }

    private void cancelLoadingCity() {
        if (loadCities != null && loadCities.getStatus() != AsyncTask.Status.FINISHED) {
            loadCities.cancel(true);
        }
    }

    private void startLoadingCity() {
        cancelLoadingCity();
        loadCities = new LoadCities();
        loadCities.execute();
    }

    private class LoadCities extends AsyncTask<String, String, ArrayList<City>> {
        /**
         * The query is read when the task is constructed on the UI thread, so the background step
         * uses that snapshot rather than the live EditText.
         */
        String query = et_search_city.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pageCity == 1)
                progressBarCity.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<City> doInBackground(String... params) {
            if (selectedCountry.getCountryCode() == null)
                return new ArrayList<>();
            return locationHelper.findCityByCountry(selectedCountry.getCountryCode(), pageCity, query);
        }

        @Override
        protected void onPostExecute(ArrayList<City> cities) {
            // An empty page marks the end, which stops further load-more requests.
            if (cities.size() == 0)
                isMoreCity = false;
            // Clearing again on page 1 drops anything added since the search restarted.
            if (pageCity == 1)
                cityArrayList.clear();
            cityArrayList.addAll(cities);
            cityAdapter.notifyDataSetChanged();
            if (pageCity == 1)
                progressBarCity.setVisibility(View.GONE);
            else
                listView_city.onLoadMoreComplete();
        }
    }

    private class LoadAllCountries extends AsyncTask<String, String, ArrayList<Country>> {
        String query = et_search_country.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pageCountry == 1)
                progressBarCountry.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Country> doInBackground(String... params) {
            return locationHelper.getAllCountry(pageCountry, query);
        }

        @Override
        protected void onPostExecute(ArrayList<Country> countries) {
            // Country results are appended without a page-1 clear; the text watcher clears the
            // list before any restart.
            if (countries.size() == 0)
                isMoreCountry = false;
            countryArrayList.addAll(countries);
            countryAdapter.notifyDataSetChanged();
            // Page 1 hides the spinner; later pages tell the list view its load-more finished.
            if (pageCountry == 1)
                progressBarCountry.setVisibility(View.GONE);
            else
                listView_country.onLoadMoreComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both tasks stops their onPostExecute from touching views after the activity
        // is gone.
        cancelLoadingCity();
        cancelLoadingCountry();
    }
}
