/*
 * Indents JSON objects or arrays by two spaces for logging and returns any other text unchanged.
 */
package com.zalvivex.keyuanbao.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Pretty-prints JSON replies for the log. */
public class JsonFormat {
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        try {
            if (t.startsWith("{")) {
                return new JSONObject(t).toString(2);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t).toString(2);
            }
        } catch (JSONException ignored) {
            // not JSON: returned as it is
        }
        // Non-JSON or unparsable text comes back untrimmed.
        return text;
    }

    public static void i(String tag, String msg) {
        // Log.i rejects a null message, so it is replaced with the text null.
        Log.i(tag, msg == null ? "null" : msg);
    }
}
