/*
 * A TextView that takes its typeface from a custom font-name attribute set in XML layouts. Every
 * constructor runs applyCustomFont, which reads the font name from the view's styleable attributes
 * and the platform textStyle attribute. It then asks selectTypeface to match the name against
 * three string resources and load the matching font file through FontCache. The chosen typeface
 * and style are applied together, and the attribute array is recycled afterwards.
 */
package com.cyrimex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.utils.FontCache;

public class CustomFontTextView extends TextView {

    /**
     * Namespace for reading the platform textStyle attribute straight from the raw attribute set.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontTextView(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        // NOTE: The first parameter in typedArray indeed refer to
        // R.styleable.[Declared Custom Attributes in Styleable Directive]
        String fontName = typedArray.getString(0);
        // NOTE: The second R.styleable.[Default Attributes Android Have]
        int textStyle = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)
                : Typeface.NORMAL;
        // A null typeface from a missing or unmatched font name leaves the view on the default
        // typeface, in the declared style.
        Typeface tf = selectTypeface(context, fontName, textStyle);
        setTypeface(tf, textStyle);
        // Recycled only after both reads, since a recycled array must not be read again.
        typedArray.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {
        if (fontName == null)
            return null;
        // Each branch compares the attribute value with a string resource and loads that font file
        // through FontCache; no match gives null.
        if (fontName.contentEquals(context.getString(R.string.font_name_khayal)))
            return (FontCache.getTypeface("fonts/Khayal.ttf", context));
        else if (fontName.contentEquals(context.getString(R.string.font_name_gotham_light)))
            return (FontCache.getTypeface("fonts/Gotham-Light.otf", context));
        else if (fontName.contentEquals(context.getString(R.string.font_name_gotham_xlight)))
            return (FontCache.getTypeface("fonts/Gotham-XLight.otf", context));
        else
            return null;

    }

}
