/*
 * Reads categories and their entries from a database shipped in the app assets, which
 * SQLiteAssetHelper copies into place. getAllCategory lists the categories. getDouaeByCategory
 * returns the entries whose dua_category matches a category id, and getRandomDouae picks one entry
 * at random. Each method opens the database into the shared db field, maps rows by column
 * position, then closes it before returning.
 */
package com.cyrimex.utils.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cyrimex.models.douae.Category;
import com.cyrimex.models.douae.Douae;
import com.cyrimex.utils.GlobalVariables;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class DuasHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "Duas.db";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;
    private static final String FOLDER_STORAGE = Environment.getExternalStorageDirectory() + "/" + GlobalVariables.folder_name + "/";

    public DuasHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Makes SQLiteAssetHelper replace the local copy with the asset file when DATABASE_VERSION
        // is raised, so no upgrade scripts are needed.
        setForcedUpgrade();

    }

    public ArrayList<Category> getAllCategory() {
        ArrayList<Category> listCategory = new ArrayList<>();
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM category", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                // Columns are read by position, with 0 as the id and 1 as the name. A change in
                // the asset file that reorders columns would break this mapping.
                category.setId(cursor.getInt(0));
                category.setName(cursor.getString(1));
                listCategory.add(category);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return listCategory;
    }


    public ArrayList<Douae> getDouaeByCategory(int idCategory) {
        ArrayList<Douae> listDouaes = new ArrayList<>();
        db = this.getReadableDatabase();
        // The id is bound as a string parameter; a category with no entries gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM dua where dua_category = ?", new String[]{String.valueOf(idCategory)});
        if (cursor.moveToFirst()) {
            do {
                Douae douae = new Douae();
                // Positions 0 to 4 are read as id, category id, title, text and description,
                // following the dua table's column order.
                douae.setId(cursor.getInt(0));
                douae.setCategoryId(cursor.getInt(1));
                douae.setTitle(cursor.getString(2));
                douae.setText(cursor.getString(3));
                douae.setDescription(cursor.getString(4));
                listDouaes.add(douae);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return listDouaes;
    }


    public Douae getRandomDouae() {
        Douae douae = new Douae();
        db = this.getReadableDatabase();
        // LIMIT 1 returns at most one row, so the loop body runs at most once. An empty table
        // returns a Douae with no fields set.
        Cursor cursor = db.rawQuery("SELECT * FROM dua ORDER BY RANDOM() LIMIT 1", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                douae.setId(cursor.getInt(0));
                douae.setCategoryId(cursor.getInt(1));
                douae.setTitle(cursor.getString(2));
                douae.setText(cursor.getString(3));
                douae.setDescription(cursor.getString(4));

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return douae;
    }

}
