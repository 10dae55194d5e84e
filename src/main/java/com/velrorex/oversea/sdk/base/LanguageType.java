/*
 * Constants only. These strings are what other code stores and compares, so changing one changes
 * the codes it records.
 */
package com.velrorex.oversea.sdk.base;

/**
 * Language codes as stored by setLanguage and returned by NEOChangeLanguage.getLanguage: ISO 639-1
 * codes, "id" for Indonesian, and "zh_CN" for simplified Chinese ("zh" is mapped per game).
 */
public class LanguageType {
    public static final String NEO_ENGLISH = "en";
    public static final String NEO_FRENCH = "fr";
    /**
     * NEO_CN and NEO_CHINESE share the "zh" prefix, so only an equals comparison tells them apart;
     * startsWith would not.
     */
    public static final String NEO_CN = "zh_CN";
    public static final String NEO_CHINESE = "zh";
    public static final String NEO_GERMAN = "de";
    public static final String NEO_PORTUGUESE = "pt";
    public static final String NEO_RUSSIAN = "ru";
    public static final String NEO_SPANISH = "es";
    public static final String NEO_TURKISH = "tr";
    public static final String NEO_INDONESIAN = "id";
    public static final String NEO_THAI = "th";
    public static final String NEO_POLISH = "pl";
    public static final String NEO_ARABIC = "ar";
    public static final String NEO_ITALIAN = "it";
    public static final String NEO_KOREAN = "ko";
    public static final String NEO_CZECH = "cs";
}
