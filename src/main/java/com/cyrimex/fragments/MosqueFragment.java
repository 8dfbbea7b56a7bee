/*
 * Finds mosques near the device's current position, shows them in a list sorted by distance, and
 * opens a map screen for the tapped one. Loading starts from page visibility, onCreateView, the
 * floating button, a return from the settings screen or a granted permission. Each of these calls
 * getMosqueByGPS, which checks the coarse-location permission and reads a fix. It then sends a
 * Volley JSON GET built from the saved radius and language. The response rewrites mosqueArrayList
 * in place, which the adapter also holds, and switches between the list, the progress bar, the
 * error text and the change-radius button. Tapping a row stores selectedMosque, which
 * openMapActivity reads either at once or after the interstitial closes.
 */
package com.cyrimex.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.cyrimex.AppController;
import com.cyrimex.R;
import com.cyrimex.activities.MapMosqueActivity;
import com.cyrimex.adapters.MosqueAdapter;
import com.cyrimex.models.Mosque;
import com.cyrimex.settings.PreferencesLocalisation;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.GPSTracker;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueFragment extends Fragment {

    final String TAG = MosqueFragment.class.getSimpleName();
    private final static String screenName =  "Mosque Screen";
    /**
     * Tag attached to the Volley request so that onDestroyView can cancel any pending load by this
     * name.
     */
    String tag_json_load_mosque = "tag_json_load_mosque";

    /**
     * Holds the last tapped row. openMapActivity may run later from the interstitial's close
     * callback, so this must be set before show() is called.
     */
    Mosque selectedMosque = new Mosque();
    private ListView listView;
    private FloatingActionButton fab;
    private TextView errorTextView;
    private ProgressBar mosqueProgressBar;
    private Button changeRadiusButton;

    private PreferencesManager preferencesManager;
    private Resources resources;
    private Functions functions = new Functions();

    /**
     * The same list instance is handed to the adapter in onCreateView. It is changed only in place
     * (clear, add, sort) and followed by notifyDataSetChanged, because assigning a new list would
     * detach it from the adapter.
     */
    private ArrayList<Mosque> mosqueArrayList = new ArrayList<>();
    private MosqueAdapter mosqueAdapter;

    /**
     * Last fix from getLocation. It is used three times: to build the request URL, to compute each
     * mosque's distance, and as the user's position passed to the map screen.
     */
    private double myLat;
    private double myLon;
    /**
     * True only when GPSTracker can locate and the fix is not exactly (0,0).
     */
    private boolean gps = false;
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the
     * location request.
     */
    private static final int REQUEST_LOCATION = 0;

    private Boolean isFirstTime = true;

    PublisherInterstitialAd mInterstitialAd;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.e(TAG+"isVisibleToUser", "" + isVisibleToUser);

        // Loads only on the first visible moment. isFirstTime is cleared only after an "OK"
        // response, so after no results, a failed request or a missing fix, every later return to
        // this page tries again. A page made visible before its view exists loads in onCreateView.
        if (isVisibleToUser && (isFirstTime == true) && getView() != null)
        {
            getMosqueByGPS();
        }
    }

    /**
     * Any result from the settings screen opened with request_code_mosque triggers a reload, even
     * a cancelled one, so a changed radius takes effect at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == GlobalVariables.request_code_mosque) {
            getMosqueByGPS();
        }
    }

    /**
     * Does nothing beyond super; loading is driven by visibility and user actions, not by resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public MosqueFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initLayout, called from onCreateView, reads the saved language, and
        // onCreate always runs before onCreateView.
        preferencesManager = new PreferencesManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("Mosque fragment","onCreateView");
        View view = inflater.inflate(R.layout.fragment_mosque, container, false);
        // Binds the views and their listeners; this must happen before listView.setAdapter below,
        // or listView is still null.
        initLayout(view);

        mosqueAdapter = new MosqueAdapter(getActivity(),mosqueArrayList);
        listView.setAdapter(mosqueAdapter);

        // Create the interstitial.
        mInterstitialAd = new PublisherInterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // Once the ad is dismissed, the next ad starts loading and the map opens. This is the only
        // path to the map when an interstitial was shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

                // open map mosque
                openMapActivity();

            }
        });


        requestNewInterstitial();

        setUpAdmobBanner(view);
        // A page restored with its state loads when the pager shows it again.
        if (savedInstanceState == null && getUserVisibleHint() && (isFirstTime == true)) {
            getMosqueByGPS();
        }
        return view;
    }

    /**
     * Requested on view creation and again after each close, so a loaded ad can be waiting for the
     * next row tap.
     */
    private void requestNewInterstitial() {
        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone).build();
        mInterstitialAd.loadAd(publisherAdRequest);
    }

    private void setUpAdmobBanner(View view) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone).build();
        AdView mAdView = view.findViewById(R.id.adMobView);
        mAdView.loadAd(adRequest);
    }

    /**
     * Leaves the error text visible and hides everything else; callers set the text first.
     */
    private void showErrorGpsLayout() {
        errorTextView.setVisibility(View.VISIBLE);
        changeRadiusButton.setVisibility(View.INVISIBLE);
        mosqueProgressBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the three user actions. The floating button reloads from a fresh fix. A row tap opens
     * the map, possibly behind an ad. The radius button opens the location settings for a result.
     */
    public void initAction() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMosqueByGPS();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // get selected item
                selectedMosque = mosqueArrayList.get(pos);

                // open map mosque
                if (mInterstitialAd.isLoaded() && (GlobalVariables.isAdMobEnable == true)) {
                    mInterstitialAd.show();
                } else {
                    openMapActivity();
                }
            }
        });

        changeRadiusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PreferencesLocalisation.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent,GlobalVariables.request_code_mosque);
            }
        });
    }

    /**
     * Sends the target mosque's coordinates and name together with the user's own position from
     * myLat and myLon.
     */
    private void openMapActivity() {
        Intent intent = new Intent(getActivity(), MapMosqueActivity.class);
        intent.putExtra(GlobalVariables.keyLat, selectedMosque.getLatitude());
        intent.putExtra(GlobalVariables.keyLng, selectedMosque.getLongitude());
        intent.putExtra(GlobalVariables.keyName, selectedMosque.getName());
        intent.putExtra(GlobalVariables.keyLatitude, myLat);
        intent.putExtra(GlobalVariables.keyLongitude, myLon);
        startActivity(intent);
    }

    /**
     * The views are looked up before initAction, which dereferences these fields when it sets
     * listeners.
     */
    public void initComponents(View rootView) {

        listView = rootView.findViewById(R.id.list_view_mosque);
        fab = rootView.findViewById(R.id.fab_mosque);
        mosqueProgressBar = rootView.findViewById(R.id.progressBar_mosque);
        errorTextView = rootView.findViewById(R.id.tv_error_mosque);
        changeRadiusButton = rootView.findViewById(R.id.btn_error_mosque);

        initAction();

    }

    /**
     * Applies the saved language to the Resources configuration, or the device default when none
     * is saved, and keeps that Resources object in resources, which the response handler later
     * uses for its messages.
     */
    public void initLayout(View rootView) {
        String lang = preferencesManager.getDefaultLanguage();
        Locale myLocale;
        if (!lang.isEmpty()) {
            myLocale = new Locale(lang);
            resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = myLocale;
            resources.updateConfiguration(conf, dm);
        } else {
            resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = Locale.getDefault();
            resources.updateConfiguration(conf, dm);
        }
        initComponents(rootView);
    }

    /**
     * Overwrites myLat, myLon and gps on every call, so a failed fix clears the flag set by an
     * earlier success.
     */
    private void getLocation() {

        GPSTracker gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            myLat = gpsTracker.getLatitude();
            myLon = gpsTracker.getLongitude();
            // A fix of exactly (0,0) is treated as no fix.
            if (myLat == 0 && myLon == 0) {
                gps = false;
            } else {
                gps = true;
            }

        } else {
            gps = false;
        }
    }

    /**
     * Appends location, radius and language as '&' parameters. For example, lat 48.85, lon 2.35,
     * rad 5000 and "fr" give url_mosque + "&location=48.85,2.35&radius=5000&language=fr".
     */
    public String getLienPlace(double lat, double lon, int rad, String lang) {
        return (GlobalVariables.url_mosque + "&location=" + lat + "," + lon + "&radius=" + rad + "&language=" + lang);
    }

    /* load nearby mosques
    * radius is in meters
    * */
    private void loadMosqueRequest() {

        // show progress bar
        mosqueProgressBar.setVisibility(View.VISIBLE);

        // hide error textView
        errorTextView.setVisibility(View.INVISIBLE);

        // hide change radius button
        changeRadiusButton.setVisibility(View.INVISIBLE);

        // hide listView
        listView.setVisibility(View.INVISIBLE);

        // get data saved in preferences
        String lang = preferencesManager.getDefaultLanguage();

        // With no saved language, the device language code is used, e.g. "en".
        if (lang.isEmpty()) {
            lang = Locale.getDefault().getLanguage();
        }

        // get default radius
        int radius = Integer.parseInt(preferencesManager.getDefaultRadiusMosque());

        // get url
        String urlMosque = getLienPlace(myLat, myLon, radius, lang);

        // The radius is read as a string from preferences and parsed as metres; a non-numeric
        // value makes Integer.parseInt throw before any request is sent.
        Log.e("urlMosque", urlMosque);

        // A GET with no body. Volley delivers both listeners on the main thread, so they can
        // update the views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlMosque,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("loadMosqueRequest", jsonObject.toString());
                try {
                    // The status field selects the outcome. "OK" fills the list, "ZERO_RESULTS"
                    // offers a larger radius, and anything else shows the service error. A missing
                    // status throws JSONException and goes to the catch below.
                    switch (jsonObject.getString(GlobalVariables.keyStatus)) {
                        case "OK":

                            // clear mosque array
                            mosqueArrayList.clear();

                            JSONArray array = jsonObject
                                    .getJSONArray(GlobalVariables.keyResults);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Mosque mosque = new Mosque();
                                mosque.setId(object.getString(GlobalVariables.keyId));
                                mosque.setName(object.getString(GlobalVariables.keyName));
                                mosque.setVicinity(
                                        object.getString(GlobalVariables.keyVicinity));
                                // Each coordinate is read from the nested geometry, then location
                                // object; a missing level throws and abandons the whole response.
                                double latitude = object.getJSONObject(GlobalVariables.keyGeometry)
                                        .getJSONObject(GlobalVariables.keylocation)
                                        .getDouble(GlobalVariables.keyLat);
                                mosque.setLatitude(latitude);
                                double longitude = object.getJSONObject(GlobalVariables.keyGeometry)
                                        .getJSONObject(GlobalVariables.keylocation)
                                        .getDouble(GlobalVariables.keyLng);
                                mosque.setLongitude(longitude);

                                // distance ---------------
                                float[] results = {0};
                                // Writes the straight-line distance in metres into results[0]. A
                                // one-element array is enough when only the distance, not the
                                // bearings, is wanted.
                                Location.distanceBetween(myLat,myLon,latitude,longitude,results);
                                float distance = results[0];
                                mosque.setDistance(distance);

                                // end distance -------------

                                mosqueArrayList.add(mosque);
                            }

                            // sort by distance
                            Collections.sort(mosqueArrayList);

                            // set first time false
                            isFirstTime = false;

                            // hide error textView
                            errorTextView.setVisibility(View.INVISIBLE);

                            // hide change radius button
                            changeRadiusButton.setVisibility(View.INVISIBLE);

                            // notify adapter
                            mosqueAdapter.notifyDataSetChanged();

                            // show mosque list
                            listView.setVisibility(View.VISIBLE);

                            break;
                        // The not-found message shows the saved radius in whole kilometres by
                        // integer division. For example, "2500" shows 2 and "500" shows 0.
                        case "ZERO_RESULTS":

                            // clear array
                            mosqueArrayList.clear();

                            // notify adapter
                            mosqueAdapter.notifyDataSetChanged();

                            // show error textView
                            errorTextView.setText(resources.getString(
                                    R.string.message_mosque_not_found
                                            , Integer.valueOf(preferencesManager
                                            .getDefaultRadiusMosque()) / 1000));
                            // Only this case reveals the change-radius button, since a wider
                            // search could find results.
                            errorTextView.setVisibility(View.VISIBLE);

                            // show change Radius Button
                            changeRadiusButton.setVisibility(View.VISIBLE);

                            // hide listView
                            listView.setVisibility(View.INVISIBLE);
                            break;

                        // Any other status string lands here. The radius button stays hidden,
                        // leaving the floating button as the way to retry.
                        default:

                            // clear array
                            mosqueArrayList.clear();

                            // notify adapter
                            mosqueAdapter.notifyDataSetChanged();

                            // show error textView
                            errorTextView.setText(resources.getString(R.string.message_service_not_found));
                            errorTextView.setVisibility(View.VISIBLE);

                            // hide change radius button
                            changeRadiusButton.setVisibility(View.INVISIBLE);

                            // hide listView
                            listView.setVisibility(View.INVISIBLE);
                            break;
                    }
                } catch (JSONException e) {

                    // clear array
                    mosqueArrayList.clear();

                    // notify adapter
                    mosqueAdapter.notifyDataSetChanged();

                    // show error textView
                    errorTextView.setText(resources.getString(R.string.message_service_not_found));
                    // Reached when a key is missing or has the wrong type, possibly after some
                    // rows were already added in the OK loop. The list was cleared just above, so
                    // no partial results remain, and isFirstTime stays true.
                    errorTextView.setVisibility(View.VISIBLE);

                    // hide change radius button
                    changeRadiusButton.setVisibility(View.INVISIBLE);

                    // hide listView
                    listView.setVisibility(View.INVISIBLE);

                }

                // cancel progress bar
                mosqueProgressBar.setVisibility(View.INVISIBLE);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network and HTTP failures. The shown text comes from
                // functions.getErrorRequest, and the list is emptied so stale results are not left
                // behind the error.
                VolleyLog.d("loadMosqueRequest", "Error: " + error.getMessage());

                // show error textView
                errorTextView.setText(functions.getErrorRequest(error,getActivity()));
                errorTextView.setVisibility(View.VISIBLE);

                // clear array
                mosqueArrayList.clear();

                // notify adapter
                mosqueAdapter.notifyDataSetChanged();

                // hide progress bar
                mosqueProgressBar.setVisibility(View.INVISIBLE);

                // hide change radius button
                changeRadiusButton.setVisibility(View.INVISIBLE);

                // hide listView
                listView.setVisibility(View.INVISIBLE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,
                tag_json_load_mosque);
    }

    /**
     * Common entry for every load. When permission is missing, it returns at once and the grant
     * callback calls it again.
     */
    private void getMosqueByGPS() {
        if (!mayRequestLocation()) {
            return;
        }
        getLocation();
        if (gps == true) {
            loadMosqueRequest();
        } else {
            // The text is set before showErrorGpsLayout makes it visible.
            errorTextView.setText(getString(R.string.message_gps_localisation));
            showErrorGpsLayout();
        }
    }

    private boolean mayRequestLocation() {
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCheck = getActivity().checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Returns true only when permission is already held. Every other path asks for it and
        // returns false, so the load resumes only through onRequestPermissionsResult.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
            Log.e("checkSelfPermission", "true");
            return true;

        }else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.e("should Show Permission", "if");
                showMessageOKCancel(getString(R.string.permission_rationale),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK starts the system permission request. Cancel does nothing, so
                                // nothing loads until the floating button is pressed or the page
                                // becomes visible again.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            } else {
                Log.e("should Show Permission", "else");
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_LOCATION) {
            Log.e("on Permissions Result","if");
            // Reloads only when the single requested permission was granted; a denial leaves the
            // screen unchanged.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.e("on Permissions Result","granted");
                getMosqueByGPS();
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so the user must choose OK or Cancel rather than dismiss the rationale.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.title_btn_ok), okListener)
                .setNegativeButton(getString(R.string.title_btn_cancel), cancelListener)
                .create()
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancel the mosque request
        AppController.getInstance().getRequestQueue().cancelAll(tag_json_load_mosque);
    }
}
