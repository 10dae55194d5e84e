/*
 * A lazy singleton over two preference stores. Push entries go through SPHelper into its file,
 * each stored as one JSON object under its decimal id. The Firebase token is read from its own
 * file through PreferencesUtils. Both paths need SPHelper's Application: savePushData takes it
 * from the activity when none is set, while getFireBaseTokenId gives up and returns "".
 */
package com.velrorex.oversea.sdk.base.push;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import org.json.JSONObject;

/**
 * Keeps the game's push entries (through SPHelper, one per id) and hands out the saved Firebase
 * token.
 */
public class NotificationUtil {
    /** File and key under which a received Firebase token is kept. */
    private static final String TOKEN_FILE = "ema_firebase";
    private static final String TOKEN_KEY = "token";
    private static NotificationUtil mNotificationUtil;

    private NotificationUtil() {
    }

    public static synchronized NotificationUtil getInstance() {
        if (mNotificationUtil == null) {
            mNotificationUtil = new NotificationUtil();
        }
        return mNotificationUtil;
    }

    /**
     * Saves the entry as JSON under its id; a later entry with the same id replaces it.
     */
    public void savePushData(Activity act, int id, String title, String content, long time, int type, int page,
                             String extra) {
        // Uses the activity's Application when SPHelper has none yet, so an entry can be written
        // before SPHelper.init has run.
        if (SPHelper.getApp() == null) {
            SPHelper.init(act.getApplication());
        }
        try {
            // org.json's put removes a key when its value is null, so a null title, content or
            // extra leaves that key out of the JSON.
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("title", title);
            entry.put("content", content);
            entry.put("time", time);
            entry.put("type", type);
            entry.put("page", page);
            entry.put("extra", extra);
            // The key is the id's decimal text; for example, id 7 is stored under "7".
            SPHelper.put(String.valueOf(id), entry.toString());
        } catch (Exception e) {
            EMALog.w("savePushData Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * The saved Firebase token, "" when none has been saved.
     */
    public String getFireBaseTokenId() {
        // Without SPHelper's Application there is no context to read from, so "" is returned even
        // if a token was saved.
        if (SPHelper.getApp() == null) {
            return "";
        }
        String token = PreferencesUtils.readFromPreferences(SPHelper.getApp(), TOKEN_FILE, TOKEN_KEY);
        return token == null ? "" : token;
    }
}
