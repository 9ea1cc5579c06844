/*
 * Persists the thermal camera's user settings in one private SharedPreferences file and reads them
 * back with defaults. Every setter writes one key with commit(), so the value is on disk when the
 * call returns, and the calling thread blocks while it is written. The palette, temperature unit
 * and language enums are stored by ordinal and mapped back on read. Numbers fall back to the
 * UVCConfig defaults, and the two booleans fall back to false. Each call fetches the preferences
 * again through getShare, so the class itself holds no state.
 */
package com.ir.camera.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ir.camera.ui.HomeActivity.LanguageType;
import com.ir.camera.ui.HomeActivity.Palette;
import com.ir.camera.ui.HomeActivity.TempUnit;

import java.util.Locale;

import static com.ir.camera.tools.UVCConfig.AMBTEMP_DEF_VALUE;
import static com.ir.camera.tools.UVCConfig.CORRECTION_DEF_VALUE;
import static com.ir.camera.tools.UVCConfig.DISTANCE_DEF_VALUE;
import static com.ir.camera.tools.UVCConfig.EMISSIVITY_DEF_VALUE;
import static com.ir.camera.tools.UVCConfig.HUMIDITY_DEF_VALUE;
import static com.ir.camera.tools.UVCConfig.REFLECTION_DEF_VALUE;

public class ShareTools {
    /**
     * Serves both as the preferences file name and as the prefix of every key; for example, the
     * palette key is NAME followed by ".KEY_PALETTE".
     */
    private static final String NAME = "com.thermal.share";
    /**
     * Stored data is found by these exact strings, so changing a key's text orphans any value
     * already saved under the old one.
     */
    private static final String KEY_THERMAL_PALETTE = NAME + ".KEY_PALETTE";
    private static final String KEY_THERMAL_TEMPUNIT = NAME + ".KEY_TEMPUNIT";
    private static final String KEY_THERMAL_CORRECTION = NAME + ".KEY_CURRECTION";
    private static final String KEY_THERMAL_REFLECTION = NAME + ".KEY_REFLECTION";
    private static final String KEY_THERMAL_AMBTEMP = NAME + ".KEY_AMBTEMP";
    private static final String KEY_THERMAL_HUMIDITY = NAME + ".KEY_HUMIDITY";
    private static final String KEY_THERMAL_EMISSIVITY = NAME + ".KEY_EMISSIVITY";
    private static final String KEY_THERMAL_DISTANCE = NAME + ".KEY_DISTANCE";
    private static final String KEY_THERMAL_WATERMARK = NAME + ".KEY_WATERMARK";
    private static final String KEY_THERMAL_ROTATE = NAME + ".KEY_ROTATE";
    private static final String KEY_THERMAL_LANGUAGE = NAME + ".KEY_LANGUAGE";

    /**
     * Reads the stored ordinal and maps it back to a constant, so a stored 1 returns
     * Palette.values()[1]. The -1 default for a missing key, or an ordinal at or beyond
     * Palette.values().length, yields Rainbow instead.
     */
    public static Palette getPalette(Context context) {
        SharedPreferences share = getShare(context);
        int index = share.getInt(KEY_THERMAL_PALETTE, -1);
        Palette palette = Palette.Rainbow;
        if (index != -1 && index < Palette.values().length) {
            palette = Palette.values()[index];
        }
        return palette;
    }

    /**
     * Stores only the ordinal, so reordering or inserting Palette constants changes which palette
     * an already saved value maps to.
     */
    public static void setPalette(Context context, Palette palette) {
        getShare(context).edit().putInt(KEY_THERMAL_PALETTE, palette.ordinal()).commit();
    }

    /**
     * Uses the same lookup as getPalette, with C as the fallback for a missing or too-large
     * ordinal.
     */
    public static TempUnit getTempUnit(Context context) {
        SharedPreferences share = getShare(context);
        int index = share.getInt(KEY_THERMAL_TEMPUNIT, -1);
        TempUnit tempUnit = TempUnit.C;
        if (index != -1 && index < TempUnit.values().length) {
            tempUnit = TempUnit.values()[index];
        }
        return tempUnit;
    }

    public static void setTempUnit(Context context, TempUnit tempUnit) {
        getShare(context).edit().putInt(KEY_THERMAL_TEMPUNIT, tempUnit.ordinal()).commit();
    }

    public static float getCorrection(Context context) {
        // The default's type must match the stored type. The key is written with putFloat, and
        // SharedPreferences throws ClassCastException when a key is read as a different type than
        // it was stored.
        return getShare(context).getFloat(KEY_THERMAL_CORRECTION, CORRECTION_DEF_VALUE);
    }

    public static void setCorrection(Context context, float value) {
        getShare(context).edit().putFloat(KEY_THERMAL_CORRECTION, value).commit();
    }

    public static int getReflection(Context context) {
        return getShare(context).getInt(KEY_THERMAL_REFLECTION, REFLECTION_DEF_VALUE);
    }

    public static void setReflection(Context context, int value) {
        getShare(context).edit().putInt(KEY_THERMAL_REFLECTION, value).commit();
    }

    public static int getAmbtemp(Context context) {
        return getShare(context).getInt(KEY_THERMAL_AMBTEMP, AMBTEMP_DEF_VALUE);
    }

    public static void setAmbtemp(Context context, int value) {
        getShare(context).edit().putInt(KEY_THERMAL_AMBTEMP, value).commit();
    }

    public static float getHumidity(Context context) {
        return getShare(context).getFloat(KEY_THERMAL_HUMIDITY, HUMIDITY_DEF_VALUE);
    }

    public static void setHumidity(Context context, float value) {
        getShare(context).edit().putFloat(KEY_THERMAL_HUMIDITY, value).commit();
    }

    public static float getEmissivity(Context context) {
        return getShare(context).getFloat(KEY_THERMAL_EMISSIVITY, EMISSIVITY_DEF_VALUE);
    }

    public static void setEmissivity(Context context, float value) {
        getShare(context).edit().putFloat(KEY_THERMAL_EMISSIVITY, value).commit();
    }

    public static int getDistance(Context context) {
        return getShare(context).getInt(KEY_THERMAL_DISTANCE, DISTANCE_DEF_VALUE);
    }

    public static void setDistance(Context context, int value) {
        getShare(context).edit().putInt(KEY_THERMAL_DISTANCE, value).commit();
    }

    public static boolean getWatermark(Context context) {
        return getShare(context).getBoolean(KEY_THERMAL_WATERMARK, false);
    }

    public static void setWatermark(Context context, boolean value) {
        getShare(context).edit().putBoolean(KEY_THERMAL_WATERMARK, value).commit();
    }

    public static boolean getRotate(Context context) {
        return getShare(context).getBoolean(KEY_THERMAL_ROTATE, false);
    }

    public static void setRotate(Context context, boolean value) {
        getShare(context).edit().putBoolean(KEY_THERMAL_ROTATE, value).commit();
    }

    /**
     * Unlike the other enum getters, it consults the system locale when there is no usable stored
     * value. A language code of "zh" gives CHINESE, anything else gives ENGLISH, and a null locale
     * keeps the ENGLISH default. This derived choice is not written back, so the result follows
     * the locale until setLanguageType stores a value.
     */
    public static LanguageType getLanguageType(Context context) {
        SharedPreferences share = getShare(context);
        int index = share.getInt(KEY_THERMAL_LANGUAGE, -1);
        LanguageType languageType = LanguageType.ENGLISH;
        if (index != -1 && index < LanguageType.values().length) {
            languageType = LanguageType.values()[index];
        } else {
            Locale systemLocale = XTools.getSystemLocale();
            if (systemLocale != null) {
                if (systemLocale.getLanguage().equals("zh")) {
                    languageType = LanguageType.CHINESE;
                } else {
                    languageType = LanguageType.ENGLISH;
                }
            }
        }
        return languageType;
    }

    public static void setLanguageType(Context context, LanguageType languageType) {
        // Stored by ordinal like the palette, so the order of the LanguageType constants must stay
        // fixed for saved values to keep their meaning.
        getShare(context).edit().putInt(KEY_THERMAL_LANGUAGE, languageType.ordinal()).commit();
    }

    /**
     * MODE_PRIVATE restricts the file to this app. All accessors go through this one name, so they
     * share a single file.
     */
    private static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
