package com.cyrimex.utils;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

/**
 * Arabic letter shaping, so that texts show joined letters where the view does not join them.
 */
public class ArabicUtilities {

    public static String reshape(String text) {
        try {
            return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
        } catch (ArabicShapingException e) {
            Debug.e("ArabicUtilities", e.getMessage());
            return text;
        }
    }
}
