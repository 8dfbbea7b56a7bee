/*
 * Keeps the single saved city for prayer-time settings in a one-table SQLite database. onCreate
 * applies the DB_CREATE_CITY schema and seeds one default row. addLocation replaces whatever is
 * there by dropping and recreating the table before inserting, so the table holds one row after
 * either path. getLocationBD reads that row back into a City, mapping the same columns addLocation
 * writes. Table and column names all come from GlobalVariables, which LocationHelper also uses for
 * its cursor lookups, so City objects built from either database carry the same fields.
 */
package com.cyrimex.utils.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyrimex.models.City;
import com.cyrimex.utils.GlobalVariables;

public class DbHelperPrayer extends SQLiteOpenHelper {


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static String DB_NAME = "Prayer.db";
    /**
     * Id is INTEGER PRIMARY KEY, so a second insert with the same id fails. Name, latitude,
     * longitude, the country fields and method are NOT NULL, so a City missing any of them is not
     * stored; insert returns -1 instead of adding the row.
     */
    private static final String DB_CREATE_CITY = "CREATE TABLE  " + GlobalVariables.table_name + "(" +
            GlobalVariables.column_Id + " INTEGER PRIMARY KEY , " +
            GlobalVariables.column_CityName + " TEXT NOT NULL," +
            GlobalVariables.column_CityNameAr + " TEXT," +
            GlobalVariables.column_Latitude + " REAL NOT NULL," +
            GlobalVariables.column_Longitude + " REAL NOT NULL," +
            GlobalVariables.column_Altitude + " REAL," +
            GlobalVariables.column_TimeZone + " REAL," +
            GlobalVariables.column_CountryCode + " TEXT NOT NULL ," +
            GlobalVariables.column_CountryName + " TEXT NOT NULL ," +
            GlobalVariables.column_CountryNameFr + " TEXT NOT NULL ," +
            GlobalVariables.column_CountryNameAr + " TEXT NOT NULL ," +
            GlobalVariables.column_MethodCalc + " INTEGER NOT NULL)";


    public DbHelperPrayer(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so this seed row appears once per
        // install; later saves go through addLocation.
        db.execSQL(DB_CREATE_CITY);

        // Numeric fields are put as text. SQLite column affinity converts "21.42667" to REAL
        // 21.42667 and "4" to INTEGER 4 on insert, so the later getDouble and getInt calls read
        // them back as numbers.
        ContentValues values = new ContentValues();
        values.put(GlobalVariables.column_Id, "123200");
        values.put(GlobalVariables.column_CityName, "Mecca");
        values.put(GlobalVariables.column_CityNameAr, "مكة");
        values.put(GlobalVariables.column_Latitude, "21.42667");
        values.put(GlobalVariables.column_Longitude, "39.82611");
        values.put(GlobalVariables.column_Altitude, "333");
        values.put(GlobalVariables.column_TimeZone, "3.0");
        values.put(GlobalVariables.column_CountryCode, "SA");
        values.put(GlobalVariables.column_CountryName, "Saudi Arabia");
        values.put(GlobalVariables.column_CountryNameFr, "Arabie Saoudite");
        values.put(GlobalVariables.column_CountryNameAr, "المملكة العربية السعودية");
        values.put(GlobalVariables.column_MethodCalc, "4");

        // Uses the db passed in rather than getWritableDatabase, because calling that from inside
        // onCreate would re-enter the helper while it is still opening.
        db.insert(GlobalVariables.table_name, null, values);
        Log.d("on create Bd", "on create bd fin");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }


    /**
     * Empties the table by dropping it and recreating it from DB_CREATE_CITY rather than deleting
     * rows, so the schema is reapplied on each call.
     */
    private void clearBd() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + GlobalVariables.table_name);
        db.execSQL(DB_CREATE_CITY);
    }


    public void addLocation(City city) {

        // Must run before the insert. Otherwise the id primary key would reject a re-save of the
        // same city, and rows would pile up while getLocationBD reads only the first.
        clearBd();
        // SQLiteOpenHelper hands back the database it already opened for clearBd, so the close
        // below also closes the handle clearBd used.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(GlobalVariables.column_Id, city.getId());
        values.put(GlobalVariables.column_CityName, city.getName());
        values.put(GlobalVariables.column_CityNameAr, city.getNameAr());
        values.put(GlobalVariables.column_Latitude, city.getLatitude());
        values.put(GlobalVariables.column_Longitude, city.getLongitude());
        values.put(GlobalVariables.column_Altitude, city.getAltitude());
        values.put(GlobalVariables.column_TimeZone, city.getTimeZone());
        values.put(GlobalVariables.column_CountryCode, city.getCountryCode());
        values.put(GlobalVariables.column_CountryName, city.getCountryName());
        values.put(GlobalVariables.column_CountryNameFr, city.getCountryNameFr());
        values.put(GlobalVariables.column_CountryNameAr, city.getCountryNameAr());
        values.put(GlobalVariables.column_MethodCalc, city.getMethod());


        db.insert(GlobalVariables.table_name, null, values);
        db.close();
    }

    public City getLocationBD() {
        SQLiteDatabase db = this.getReadableDatabase();
        City city = new City();

        // No ORDER BY and no WHERE: this relies on the table holding the one row that clearBd plus
        // the insert in addLocation leave behind.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + GlobalVariables.table_name, null);
        // Columns are looked up by name through getColumnIndex, so their order in the table does
        // not matter here.
        cursor.moveToFirst();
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

        cursor.close();
        db.close();

        return city;
    }


}
