/*
 * Replaces one of Typeface's static fields by reflection. setTypefaceFromAsset loads a font file
 * from the app's assets, and setTypefaceField writes it into the Typeface field with the given
 * name, so code that reads that field afterward gets the custom font.
 */
package com.nortario.apps.main;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

import app.base.Logger;

/**
 * A helper class to set the default typeface on the fly
 */
public final class TypefaceOverride {
    public static void setTypefaceFromAsset(Context context, String defaultStyle,
                                            String customStyleAsset) {
        setTypefaceField(defaultStyle, Typeface.createFromAsset(context.getAssets(),
                customStyleAsset));
    }

    protected static void setTypefaceField(String styleField, Typeface styleFont) {
        try {
            Field faceToFace = Typeface.class.getDeclaredField(styleField);
            faceToFace.setAccessible(true);
            // setAccessible lets a private field be written, and the null target works only
            // because the field is static. A missing field or denied access is logged and leaves
            // the field as it was.
            faceToFace.set(null, styleFont);
        } catch (NoSuchFieldException e) {
            Logger.logError(TypefaceOverride.class.getSimpleName(), e);
        } catch (IllegalAccessException e) {
            Logger.logError(TypefaceOverride.class.getSimpleName(), e);
        }
    }
}
