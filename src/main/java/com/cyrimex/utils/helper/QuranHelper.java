/*
 * Reads surah metadata and verse text from a bundled SQLite database that SQLiteAssetHelper copies
 * out of the app's assets. Each query method opens a readable database into the shared db field,
 * walks a cursor over one table (surah or surah_content), and copies each row into a Surah or
 * Verses object. It then closes both the cursor and the database before returning. Because each
 * call opens and closes its own connection, callers need no open or close order around these
 * methods.
 */
package com.cyrimex.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cyrimex.models.quran.Surah;
import com.cyrimex.models.quran.Verses;
import com.cyrimex.utils.GlobalVariables;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class QuranHelper extends SQLiteAssetHelper {
    /**
     * Reassigned by each query method and closed before that method returns, so it holds no open
     * connection between calls.
     */
    private SQLiteDatabase db;
    private static final String DATABASE_NAME = "Quran.db";
    /**
     * With forced upgrade on, raising this number makes the helper replace the installed database
     * file with the asset copy instead of running upgrade steps.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Column names used in the WHERE clauses and, in getAllVersesBySurah, for name lookups, so
     * they must match the asset schema exactly.
     */
    private static final String ayah_num = "ayah_num";
    private static final String surah_num = "surah_num";
    private static final String arabicContent = "arabicContent";
    private static final String plainContent = "plainContent";
    private static final String englishContent = "englishContent";
    private static final String frenchContent = "frenchContent";
    private static final String phoneticContent = "phoneticContent";
    private static final String pickthallContent = "pickthallContent";
    private static final String turkishContent = "turkishContent";
    private static final String urduContent = "urduContent";
    private static final String farsiContent = "farsiContent";
    private static final String malayContent = "malayContent";
    private static final String indonesianContent = "indonesianContent";
    private static final String dutchContent = "dutchContent";
    private static final String norwegianContent = "norwegianContent";
    private static final String swedishContent = "swedishContent";
    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/" + GlobalVariables.folder_name + "/";


    public QuranHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Forced upgrade means a version bump overwrites the local database with the asset file,
        // so anything written to it on the device is lost on upgrade.
        setForcedUpgrade();
    }


    /**
     * Returns one Surah per row of the surah table; an empty table gives an empty list, never
     * null.
     */
    public ArrayList<Surah> getAllSurah() {
        ArrayList<Surah> listsurah = new ArrayList<>();
        db = getReadableDatabase();
        String query = "SELECT * FROM surah";
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Surah surah = new Surah();
                // Columns are read by position, so the surah table must keep this order: number,
                // Arabic name, name, ayah count, Arabic info, info.
                surah.setNumber(cursor.getInt(0));
                surah.setNameAr(cursor.getString(1));
                surah.setName(cursor.getString(2));
                surah.setAyahCount(cursor.getInt(3));
                surah.setInfoAr(cursor.getString(4));
                surah.setInfo(cursor.getString(5));
                listsurah.add(surah);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listsurah;
    }

    /**
     * The number is passed as a bound argument. If no row matches, the freshly constructed Surah
     * is returned with none of its setters called rather than null, so a miss cannot be detected
     * by a null check.
     */
    public Surah getSurahByNum(int index) {
        Surah surah = new Surah();
        db = getReadableDatabase();
        String query = "SELECT * FROM surah where " + surah_num + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(index)});
        if (cursor.moveToFirst()) {
            surah.setNumber(cursor.getInt(0));
            surah.setNameAr(cursor.getString(1));
            surah.setName(cursor.getString(2));
            surah.setAyahCount(cursor.getInt(3));
            surah.setInfoAr(cursor.getString(4));
            surah.setInfo(cursor.getString(5));
        }
        cursor.close();
        db.close();

        return surah;
    }

    /**
     * Returns every surah_content row for one surah; an unknown number gives an empty list, and
     * row order is whatever the query yields since there is no ORDER BY.
     */
    public ArrayList<Verses> getAllVersesBySurah(int surahNum) {
        ArrayList<Verses> listVerses = new ArrayList<>();
        db = getReadableDatabase();
        String query = "SELECT * FROM surah_content where " + surah_num + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(surahNum)});
        if (cursor.moveToFirst()) {
            do {
                Verses verses = new Verses();
                // Columns are looked up by name here, unlike the positional reads on the surah
                // table, so column order in surah_content does not matter; farsiContent fills the
                // Persian field.
                verses.setSurahNumber(cursor.getInt(cursor.getColumnIndex(surah_num)));
                verses.setAyahNumber(cursor.getInt(cursor.getColumnIndex(ayah_num)));
                verses.setArabicContent(cursor.getString(cursor.getColumnIndex(arabicContent)));
                verses.setEnglishContent(cursor.getString(cursor.getColumnIndex(englishContent)));
                verses.setFrenchContent(cursor.getString(cursor.getColumnIndex(frenchContent)));
                verses.setTurkishContent(cursor.getString(cursor.getColumnIndex(turkishContent)));
                verses.setUrduContent(cursor.getString(cursor.getColumnIndex(urduContent)));
                verses.setPersianContent(cursor.getString(cursor.getColumnIndex(farsiContent)));
                verses.setMalayContent(cursor.getString(cursor.getColumnIndex(malayContent)));
                verses.setIndonesianContent(cursor.getString(cursor.getColumnIndex(indonesianContent)));
                verses.setDutchContent(cursor.getString(cursor.getColumnIndex(dutchContent)));
                verses.setNorwegianContent(cursor.getString(cursor.getColumnIndex(norwegianContent)));
                verses.setSwedishContent(cursor.getString(cursor.getColumnIndex(swedishContent)));
                listVerses.add(verses);
            } while (cursor.moveToNext());
        }
        // Once closed, the next query reopens the database through getReadableDatabase.
        cursor.close();
        db.close();
        return listVerses;
    }

}
