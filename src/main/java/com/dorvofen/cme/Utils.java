package com.dorvofen.cme;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
    /**
     * Build a JSON from the passed Map object.
     * 
     * @param map java.util.Map of data to add to a JSON object.  May be null.
     * @return JSON data including the elements of the passed map, or null if the map is null or empty.
     */
    public static JSONObject buildJSON(final Map<String, String> map) {
        // The object is created lazily, so a map whose entries all fail yields null rather than an
        // empty JSONObject.
        JSONObject json = null;
        if (map != null) {
            int size = map.size();
            if (size > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        if (json == null) {
                            json = new JSONObject();
                        }
                        // org.json drops a key whose value is null. A null key throws
                        // JSONException, which is caught, so that entry is skipped.
                        json.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        // Ignore any exception, we're only passing String objects.
                    }
                }
            }
        }
        return json;
    }

    /**
     * Construct a Map of data from the passed JSON object.
     * 
     * @param json JSONObject including the elements of the passed map.
     * @return Map of data of the provided JSONObject, or null if it is null or empty.
     */
    public static Map<String, String> buildMap(final JSONObject json) {
        Map<String, String> map = null;
        if (json != null && json.length() > 0) {
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                try {
                    String key = (String) keys.next();
                    // Non-string values such as numbers come back in their string form.
                    String value = json.getString(key);
                    if (map == null) {
                        // If every entry is skipped, the result is null, not an empty map.
                        map = new HashMap<String, String>();
                    }
                    map.put(key, value);
                } catch (JSONException e) {
                    // Skip entries that can't be read as a string.
                }
            }
        }
        return map;
    }

    /**
     * Converts JSON data passed as a raw string into one that's 'easily' human readable.
     * 
     * @param jsonStr a string contains JSON data.
     * @return a human readable JSON string.
     */
    public static String makeJSONStringReadable(final String jsonStr) {
        StringBuilder json = new StringBuilder();
        String indentString = "";
        // A null jsonStr throws NullPointerException. Quoted text is not tracked, so a comma or
        // brace inside a string value also breaks the line. For example, {"a":1} becomes
        // "\n{\n\t\"a\":1\n}".
        for (int i = 0; i < jsonStr.length(); i++) {
            char letter = jsonStr.charAt(i);
            switch (letter) {
                case '{':
                case '[':
                    json.append("\n" + indentString + letter + "\n");
                    indentString = indentString + "\t";
                    json.append(indentString);
                    break;
                case '}':
                case ']':
                    // On an empty indent this does nothing, so unbalanced closing brackets never
                    // remove more indentation than exists.
                    indentString = indentString.replaceFirst("\t", "");
                    json.append("\n" + indentString + letter);
                    break;
                case ',':
                    json.append(letter + "\n" + indentString);
                    break;
                default:
                    json.append(letter);
                    break;
            }
        }
        return json.toString();
    }
}
