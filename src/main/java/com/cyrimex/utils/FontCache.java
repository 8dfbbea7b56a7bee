/*
 * Keeps loaded Typeface objects in a static map keyed by asset path and shared by all callers, so
 * each font asset is read once per process after a successful load.
 */
package com.cyrimex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font of the assets once and keeps it.
 */
public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String assetPath, Context context) {
        Typeface typeface = fontCache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                Debug.e("FontCache", "font not loaded: " + assetPath);
                // A failed load returns null and is not cached, so the next call tries the asset
                // again.
                return null;
            }
            fontCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
