/*
 * Keeps the SDK's chosen UI language in preferences and applies it to a context's resources.
 * setLanguage saves the code and calls switchLanguage. switchLanguage reads the code back through
 * getLanguage, which falls back to the system language, and writes the matching Locale into the
 * resources' configuration. Codes with no match end in English.
 */
package com.velrorex.oversea.sdk.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;
import com.google.gson.Gson;

import java.util.Locale;

public class NEOChangeLanguage {

    public static final String LANGUAGE = "language";

    public static void switchLanguage(Context mContext) {
        String language = getLanguage(mContext);
        EMALog.i("___________________________language:" + language);
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Each code maps to a fixed locale; the Chinese code picks simplified Chinese for the two
        // listed game ids and traditional Chinese for all others.
        if (language.equals(LanguageType.NEO_ENGLISH)) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals(LanguageType.NEO_FRENCH)) {
            config.locale = Locale.FRANCE;
        } else if (language.equals(LanguageType.NEO_CN)) {
            config.locale = Locale.CHINA;
        } else if (language.equals(LanguageType.NEO_CHINESE)) {

            if (ResourceUtil.getGameId(mContext) == 170 || ResourceUtil.getGameId(mContext) == 177) {
                config.locale = Locale.CHINA;

            } else {
                config.locale = Locale.TRADITIONAL_CHINESE;
            }

        } else if (language.equals(LanguageType.NEO_GERMAN)) {
            config.locale = Locale.GERMANY;
        } else if (language.equals(LanguageType.NEO_PORTUGUESE)) {
            config.locale = new Locale("pt", "PT");
        } else if (language.equals(LanguageType.NEO_RUSSIAN)) {
            config.locale = new Locale("ru", "RU");
        } else if (language.equals(LanguageType.NEO_SPANISH)) {
            config.locale = new Locale("es", "ES");
        } else if (language.equals(LanguageType.NEO_TURKISH)) {
            config.locale = new Locale("tr", "TR");
        } else if (language.equals("in") ||language.equals(LanguageType.NEO_INDONESIAN)) {
            config.locale = new Locale("in", "IN");
        } else if (language.equals(LanguageType.NEO_THAI)) {
            config.locale = new Locale("th", "TH");
        } else if (language.equals(LanguageType.NEO_POLISH)) {
            config.locale = new Locale("pl", "PL");
        } else if (language.equals(LanguageType.NEO_ARABIC)) {
            config.locale = new Locale("ar", "SA");
        } else if (language.equals(LanguageType.NEO_ITALIAN)) {
            config.locale = Locale.ITALY;
        } else if (language.equals(LanguageType.NEO_KOREAN)) {
            config.locale = new Locale("ko", "KR");
        } else if (language.equals(LanguageType.NEO_CZECH)) {
            config.locale = new Locale("cs", "CS");
        } else {
            config.locale = Locale.ENGLISH;
        }
        // From API 17, setLocale also sets the layout direction, so the Arabic locale lays out
        // right to left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(config.locale);
        }

        // updateConfiguration changes only this Resources object; views already inflated keep
        // their old text until they are recreated.
        resources.updateConfiguration(config, dm);

    }

    public static void setLanguage(Context context, String language) {
        PreferencesUtils.savePreferences(context, "set_language", LANGUAGE, language);
        switchLanguage(context);
    }

    /**
     * Returns the saved code, else the system language, and rewrites "in" to "id" so callers see
     * one Indonesian code. A read failure is logged and treated as no saved value.
     */
    public static String getLanguage(Context context) {
        String language = null;
        try {
            language = PreferencesUtils.readFromPreferences(context, "set_language", LANGUAGE);
        } catch (Exception e) {
            EMALog.w("getLanguage Exception:" + e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(language)) {
            language = getSystemLanguage();
        }
        if (language.equals("in")) {
            language = "id";
        }
        EMALog.d("getLanguage language:" + language);
        return language;
    }

    /**
     * Parses the stored value, or else the system language code, with Gson as the JSON form of a
     * Locale.
     */
    public static Locale getLocale(Context context) {
        String language = null;
        try {
            language = PreferencesUtils.readFromPreferences(context, "set_language", LANGUAGE);
        } catch (Exception e) {
            EMALog.w("getLocale language Exception:" + e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(language)) {
            language = getSystemLanguage();
        }
        return new Gson().fromJson(language, Locale.class);
    }

    public static String getSystemLanguage() {
        // From API 24, takes the first of the user's preferred locales, else the default locale;
        // returns only the language code, e.g. "en".
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                LocaleList.getDefault().get(0) : Locale.getDefault();
        return locale.getLanguage();
    }
}
