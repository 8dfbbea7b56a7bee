package com.cyrimex.utils;

/**
 * Constants shared by the whole app: request codes, broadcast actions, links, the nearby-mosque
 * service and its JSON keys, and the column names of the location tables.
 */
public class GlobalVariables {

    // request codes
    public static final int request_code_athan = 100;
    public static final int request_code_offset = 101;
    public static final int request_code_search = 102;
    public static final int request_code_settings = 103;
    public static final int request_code_mosque = 104;
    public static final int request_code_quran = 105;

    // broadcast actions
    public static final String ACTION_BROADCAST_CHANGE_LOCATION = "com.cyrimex.ACTION_BROADCAST_CHANGE_LOCATION";

    // placeholders: no real address, link or device id is known
    public static final String contact_email = "contact@example.com";
    public static final String linkPrivacy = "https://example.com/privacy";
    public static final String debug_phone = "TEST_DEVICE_ID";

    public static final boolean isAdMobEnable = true;

    public static final String folder_name = "Cyrimex";

    /**
     * The nearby-places service asked for mosques; its query string is already started, so the
     * fragment appends "&location=...". The system property "cyrimex.url_mosque" points it
     * elsewhere, e.g. at the local stand-in server of stubs/.
     */
    public static final String url_mosque = System.getProperty("cyrimex.url_mosque",
            "https://maps.googleapis.com/maps/api/place/nearbysearch/json?type=mosque&key=YOUR_API_KEY");

    // JSON keys of the nearby-places service
    public static final String keyStatus = "status";
    public static final String keyResults = "results";
    public static final String keyId = "id";
    public static final String keyName = "name";
    public static final String keyVicinity = "vicinity";
    public static final String keyGeometry = "geometry";
    public static final String keylocation = "location";
    public static final String keyLat = "lat";
    public static final String keyLng = "lng";
    public static final String keyLatitude = "latitude";
    public static final String keyLongitude = "longitude";

    // location tables
    public static final String table_name = "city";
    public static final String column_Id = "id";
    public static final String column_CityName = "city_name";
    public static final String column_CityNameAr = "city_name_ar";
    public static final String column_Latitude = "latitude";
    public static final String column_Longitude = "longitude";
    public static final String column_Altitude = "altitude";
    public static final String column_TimeZone = "timezone";
    public static final String column_CountryCode = "country_code";
    public static final String column_CountryName = "country_name";
    public static final String column_CountryNameFr = "country_name_fr";
    public static final String column_CountryNameAr = "country_name_ar";
    public static final String column_MethodCalc = "method";
}
