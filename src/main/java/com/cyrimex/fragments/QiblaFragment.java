package com.cyrimex.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrimex.R;
import com.cyrimex.models.City;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;

import java.util.Locale;

/**
 * Fragment to display Qibla. Shows arrow and rotate it depending on where
 * you're looking in order to help you to find qibla direction.
 */
public class QiblaFragment extends Fragment implements SensorEventListener {
    private static final String screenName = "Qibla Screen";
    private SensorManager mSensorManager;
    // SET HERE KAABA LATITUDE AND LONGITUDE
    public final static double qiblaLong = 39.82621;
    public final static double qiblaLat = 21.422510;

    private PreferencesManager preferencesManager;
    private ImageView imageViewQibla;
    private float currentDegree = 0f;
    private TextView txt_city, txt_country;
    Bitmap bitmapFinal;

    /**
     * calculate the bearing from a point to a destination
     * @param lat latitude of point
     * @param lon longitude of point
     * @param lat2 destination latitude
     * @param lon2 destination longitude
     * @return the angle in degrees
     */
    private static double getBearing(double lat, double lon, double lat2, double lon2) {
        // Returns the initial great-circle bearing from the first point toward the second,
        // clockwise from north. For example, from (0, 0) to (0, 90) we get y = 1 and x = 0, so the
        // result is 90, due east.
        double latitude1 = Math.toRadians(lat);
        double latitude2 = Math.toRadians(lat2);
        double longDiff = Math.toRadians(lon2 - lon);
        double y = Math.sin(longDiff) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
        // atan2 gives a result in (-180, 180], so a destination west of north yields a negative
        // angle rather than one above 180.
        return (Math.toDegrees(Math.atan2(y, x)));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // The location and arrow are reloaded every time this page becomes visible to the user. A
        // page made visible before its view exists loads in onCreateView instead.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null)
        {
            getLocation();
        }
    }

    @Override
    public void onResume() {
        // Listening only between onResume and onPause keeps the sensor off while the fragment is
        // not in the foreground. For this sensor, values[0] is the heading in degrees.
        super.onResume();
        // for the system's orientation sensor registered listeners
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesManager = new PreferencesManager(getActivity());
        // The application context lets the sensor manager avoid holding a reference to the
        // activity.
        mSensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qibla, container, false);
        imageViewQibla = view.findViewById(R.id.imageViewCompass);
        txt_city = view.findViewById(R.id.qibla_city);
        txt_country = view.findViewById(R.id.qibla_country);
        setUpAdmobBanner(view);
        // A page restored with its state loads when the pager shows it again.
        if (savedInstanceState == null && getUserVisibleHint()) {
            getLocation();
        }
        return view;
    }

    private void setUpAdmobBanner(View view){
        // Requests from the device id in GlobalVariables are served as test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
        final AdView adView = view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // GONE removes the banner from the layout, so a failed ad leaves no empty gap.
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Load Location
     */
    private void getLocation() {
        DbHelperPrayer dbHelperPrayer;
        try {
            // Creating db Object
            dbHelperPrayer = new DbHelperPrayer(getActivity());
            City location = dbHelperPrayer.getLocationBD();
            // Any SQLiteException from opening or reading the database falls through to the toast
            // below.
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String defaultLanguage = preferencesManager.getDefaultLanguage();
            // An empty language preference means the device locale decides which names are shown.
            if (!defaultLanguage.isEmpty()){
                switch (defaultLanguage){
                    case "ar":
                    case "fa":
                    case "ur":
                        if (location.getNameAr() == null){
                            // Some cities have no Arabic name, so the default name is shown
                            // instead.
                            txt_city.setText(location.getName());
                        }else txt_city.setText(location.getNameAr());
                        txt_country.setText(location.getCountryNameAr());
                        break;
                    case "fr":
                        txt_city.setText(location.getName());
                        txt_country.setText(location.getCountryNameFr());
                        break;
                    default:
                        txt_city.setText(location.getName());
                        txt_country.setText(location.getCountryName());
                        break;
                }
            }else {
                String language = Locale.getDefault().getLanguage();
                switch (language){
                    case "ar":
                    case "fa":
                    case "ur":
                        if (location.getNameAr() == null){
                            txt_city.setText(location.getName());
                        }else txt_city.setText(location.getNameAr());
                        txt_country.setText(location.getCountryNameAr());
                        break;
                    case "fr":
                        txt_city.setText(location.getName());
                        txt_country.setText(location.getCountryNameFr());
                        break;
                    default:
                        txt_city.setText(location.getName());
                        txt_country.setText(location.getCountryName());
                        break;
                }
            }
            try{
                // Decoding and composing the bitmaps can run out of memory. In that case only a
                // toast is shown and the compass keeps its previous image.
                setCompass(latitude, longitude);
            }catch (OutOfMemoryError e){
                Toast.makeText(getActivity(), "Memoire insufusante", Toast.LENGTH_LONG).show();
            }

        }catch (SQLiteException e){
            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            e.getStackTrace();
        }
    }

    private void setCompass(double latitude, double longitude){
        // Both drawables are decoded again on every call, even when a composite already exists.
        Bitmap compassArrow = BitmapFactory.decodeResource(getResources(), R.drawable.fleche);
        Bitmap compassBg = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
        Matrix matrix = new Matrix();
        // Positive angles rotate clockwise on screen, matching a bearing measured clockwise from
        // north. A negative bearing turns the arrow the other way.
        matrix.postRotate((float)getBearing(latitude, longitude, qiblaLat, qiblaLong));
        Bitmap bitmapArrowRotated = Bitmap.createBitmap(compassArrow, 0, 0, compassArrow.getWidth(), compassArrow.getHeight(), matrix, true);
        // Arrow & Compass Background
        // The composite is built again on every call, so the arrow turns for the location given.
        bitmapFinal = combineImages(bitmapArrowRotated, compassBg);
        imageViewQibla.setImageBitmap(bitmapFinal);
    }
    /**
     * Render final image of Compass, with arrow at center and background
     * @param arrow arrow qibla image
     * @param background compass background
     * @return final bitmap image
     */
    public Bitmap combineImages(Bitmap arrow, Bitmap background) {
        // The output takes the background's size, so any part of the arrow larger than the
        // background is clipped.
        int width = background.getWidth();
        int height = background.getHeight();

        Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(combined);

        comboImage.drawBitmap(background, 0f, 0f, null);
        // This centres the arrow using its rotated size. A 100x300 arrow turned 90 degrees becomes
        // 300x100, and on a 400x400 background it is drawn at (50, 150).
        comboImage.drawBitmap(arrow, width/2 - arrow.getWidth()/2, height/2 - arrow.getHeight()/2, null);
        return combined;
    }

    // Events Sensor
    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);
        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation rotateAnimation = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The image turns by the negative heading around its own centre, so its north stays on
        // real north. Facing east (90), the image turns to -90. Each animation starts from the
        // previous end angle.
        rotateAnimation.setDuration(100);
        // set fill after to true
        rotateAnimation.setFillAfter(true);
        // Fill-after keeps the final rotation once the 100 ms animation ends; without it the image
        // would snap back to zero. The end angle is stored so the next reading animates on from
        // it.
        imageViewQibla.startAnimation(rotateAnimation);
        // Store current degree
        currentDegree = -degree;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}
    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume.
        mSensorManager.unregisterListener(this);
    }
}
