/*
 * Queries a bundled database of countries and cities. It returns paged country lists with optional
 * name search, paged city lists within one country, and cities near a GPS point. The sort and
 * search columns follow the device language: the Arabic-name columns for ar, ur and fa and, for
 * countries only, the French-name column for fr. City queries join countries, so each City carries
 * its country names and method alongside its coordinates, read through the same GlobalVariables
 * column names DbHelperPrayer stores. Every query method reopens the shared db field and closes it
 * before returning.
 */
package com.cyrimex.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;

import com.cyrimex.models.City;
import com.cyrimex.models.Country;
import com.cyrimex.utils.Debug;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PreferencesManager;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Locale;

public class LocationHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "Locations.db";
    /**
     * Together with setForcedUpgrade below, version 2 means an install holding a version 1 copy
     * gets the asset database copied over again.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/" + GlobalVariables.folder_name + "/";

    private SQLiteDatabase db;
    private PreferencesManager preferenceManager;


    public LocationHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setForcedUpgrade();
        this.preferenceManager = new PreferencesManager(context);

        // Opens the database once at construction so SQLiteAssetHelper copies the asset file up
        // front. Each query method still calls getReadableDatabase again, which reopens it after
        // the previous method's close.
        this.db = getReadableDatabase();
    }

    public ArrayList<Country> getAllCountry(int numPage, String querySearch) {
        // numPage is 1-based. Page 1 gives offset 0 and page 3 gives (3 - 1) * 100 = 200, matching
        // the limit 100 in every query below.
        int offset = (numPage - 1) * 100;
        ArrayList<Country> listCountries = new ArrayList<>();
        db = this.getReadableDatabase();
        String sql = "";
        String[] args = new String[]{};

        // The two-letter language code of the default locale, e.g. "fr", decides which name column
        // is searched and sorted.
        String languageToLoad = Locale.getDefault().getLanguage();

        // TextUtils.isEmpty treats both null and "" as no search, so either value lists all
        // countries.
        if (!TextUtils.isEmpty(querySearch)) {
            // the search text is bound as a parameter
            args = new String[]{"%" + querySearch + "%"};
            switch (languageToLoad) {
                case "ar":
                case "ur":
                case "fa":
                    // Only the search text is a parameter; the offset is an int concatenated into
                    // the SQL.
                    sql = "SELECT * FROM  countries where countries.country_name_ar like ? order by countries.country_name_ar limit 100 offset " + offset;
                    break;
                case "fr":
                    sql = "SELECT * FROM  countries where countries.country_name_fr like ? order by countries.country_name_fr limit 100 offset " + offset;
                    break;
                default:
                    sql = "SELECT * FROM  countries where countries.country_name like ? order by countries.country_name limit 100 offset " + offset;
                    break;
            }

        } else {
            // With no search text, args stays empty, which matches these queries because they have
            // no ? placeholder.
            switch (languageToLoad) {
                case "ar":
                case "ur":
                case "fa":
                    sql = "SELECT * FROM  countries order by countries.country_name_ar limit 100 offset " + offset;
                    break;

                case "fr":
                    sql = "SELECT * FROM  countries order by countries.country_name_fr limit 100 offset " + offset;
                    break;
                default:
                    sql = "SELECT * FROM  countries order by countries.country_name limit 100 offset " + offset;

                    break;
            }
        }
        Debug.e("getAllCountry", sql);
        Cursor cursor = db.rawQuery(sql, args);
        // A page past the last country skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                Country country = new Country();
                // Values are read by column name, so the lookups do not depend on the column order
                // of the countries table.
                country.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                country.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                country.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                country.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                country.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                country.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));
                listCountries.add(country);

            } while (cursor.moveToNext());
        }
        Debug.e("countries count", "" + listCountries.size());
        cursor.close();
        db.close();
        return listCountries;
    }

    public ArrayList<City> findCityByCountry(String countryCode, int numPage, String queryName) {

        // Same 1-based paging as getAllCountry but with 70 rows per page, so page 2 gives offset
        // 70.
        int offset = (numPage - 1) * 70;

        ArrayList<City> listCity = new ArrayList<>();
        db = this.getReadableDatabase();
        String sql = "";
        // countryCode is the first bound parameter in both branches. When a search pattern is
        // present it comes second, matching the order of the ? marks.
        String[] args = new String[]{countryCode};
        String languageToLoad = Locale.getDefault().getLanguage();

        if (!TextUtils.isEmpty(queryName)) {
            // the search text is bound as a parameter
            args = new String[]{countryCode, "%" + queryName + "%"};
            // There is no fr case here, so French falls to the default and sorts by city_name;
            // only ar, ur and fa use city_name_ar.
            switch (languageToLoad) {
                case "ar":
                case "ur":
                case "fa":
                    // The join adds each city's country names and method to the row, which the
                    // City mapping below reads.
                    sql = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?  and  cities.city_name_ar like ? order by cities.city_name_ar limit 70 offset " + offset;
                    break;
                default:
                    sql = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?  and  cities.city_name like ? order by cities.city_name limit 70 offset " + offset;
                    break;
            }
        } else {
            switch (languageToLoad) {
                case "ar":
                case "ur":
                case "fa":
                    sql = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ? order by cities.city_name_ar limit 70 offset " + offset;
                    break;
                default:
                    sql = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ? order by cities.city_name limit 70 offset " + offset;
                    break;
            }
        }
        Debug.e("findCityByCountry", sql);
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
                city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
                city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
                // country_code exists in both joined tables. getColumnIndex returns one of them,
                // and the join condition makes both values equal.
                city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));
                listCity.add(city);


            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listCity;
    }


    /**
     * Returns cities inside a square of plus or minus margin degrees around the point, using plain
     * range checks rather than distance.
     */
    public ArrayList<City> findCityGps(double lat, double lng) {


        // 0.25 degrees each way, so for lat 36.75 the box spans 36.5 to 37.0. A degree of
        // longitude covers fewer kilometres away from the equator, so the box narrows east to west
        // at higher latitudes.
        double margin = 0.25;
        double minLat = lat - margin;
        double maxLat = lat + margin;

        double minLng = lng - margin;
        double maxLng = lng + margin;

        Debug.e("findCityGps", "min lat " + minLat + " maxLat  " + maxLat + " minLng " + minLng + " maxLng " + maxLng);

        ArrayList<City> listCity = new ArrayList<>();
        db = this.getReadableDatabase();
        String sql = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where (latitude between ? and ?) and (longitude between ? and ?)";

        // Bounds are passed as minLat, maxLat, minLng, maxLng to match the two BETWEEN clauses in
        // order. BETWEEN includes both ends.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(minLat), String.valueOf(maxLat), String.valueOf(minLng), String.valueOf(maxLng)});
        // Rows come in no set order and are not ranked by distance. An empty list means no city
        // fell inside the box.
        if (cursor.moveToFirst()) {

            do {
                City city = new City();
                city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
                city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
                city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
                city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
                city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));
                listCity.add(city);

            } while (cursor.moveToNext());

        }

        cursor.close();
        db.close();
        return listCity;
    }


    /**
     * Filters one country's cities by real distance instead of a box: every city with countryCode
     * is loaded and tested in Java.
     */
    public ArrayList<City> findCityGps(double lat, double lng, String countryCode) {

        // Provider strings here and below are only labels; distanceTo uses just the latitude and
        // longitude set on each Location.
        Location userLocation = new Location("current");

        userLocation.setLatitude(lat);
        userLocation.setLongitude(lng);

        ArrayList<City> listCity = new ArrayList<>();
        db = this.getReadableDatabase();
        String sql = "SELECT * FROM cities inner join countries on cities.country_code = countries.country_code where countries.country_code = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{countryCode});
        if (cursor.moveToFirst()) {

            do {
                Location cityLocation = new Location("sqlLoc");
                cityLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                cityLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                // distanceTo returns metres measured on the earth's ellipsoid model.
                float distanceInMeters = userLocation.distanceTo(cityLocation);
                // Keeps cities closer than 15 km. A city 14.2 km away is added, while one at 15.0
                // km or more is skipped.
                if (distanceInMeters < 15000) {
                    City city = new City();
                    city.setId(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_Id)));
                    city.setName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityName)));
                    city.setNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CityNameAr)));
                    city.setLatitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Latitude)));
                    city.setLongitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Longitude)));
                    city.setAltitude(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_Altitude)));
                    city.setTimeZone(cursor.getDouble(cursor.getColumnIndex(GlobalVariables.column_TimeZone)));
                    city.setCountryCode(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryCode)));
                    city.setCountryName(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryName)));
                    city.setCountryNameFr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameFr)));
                    city.setCountryNameAr(cursor.getString(cursor.getColumnIndex(GlobalVariables.column_CountryNameAr)));
                    city.setMethod(cursor.getInt(cursor.getColumnIndex(GlobalVariables.column_MethodCalc)));
                    listCity.add(city);
                }


            } while (cursor.moveToNext());
            Debug.e("listCity gps", "" + listCity.size());
        }

        cursor.close();
        db.close();
        // List order follows the rows returned by the query, not distance, so the nearest city is
        // not necessarily first.
        return listCity;
    }


}
