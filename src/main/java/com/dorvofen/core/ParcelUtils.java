/*
 * Writes and reads strings behind a presence flag, so null survives parcelling; maps reuse that
 * format for every key and value. Reads must follow the same order as the writes.
 */
package com.dorvofen.core;

import android.os.Parcel;

import java.util.Map;

/**
 * Null-safe parcelling of strings and string maps. A map is written as its size (-1 for null)
 * followed by its key/value pairs.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeString(Parcel dest, String value) {
        // Flag 0 means null and 1 means a string follows. Example: "ab" writes 1 then "ab"; null
        // writes only 0.
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static String readString(Parcel source) {
        return source.readInt() == 0 ? null : source.readString();
    }

    public static void writeMap(Parcel dest, Map<String, String> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        // Example: a two-entry map writes 2, then key1, value1, key2, value2, each behind its own
        // flag.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writeString(dest, entry.getKey());
            writeString(dest, entry.getValue());
        }
    }

    /**
     * Puts the pairs written by writeMap into the given map; a null map written leaves it as it is.
     */
    public static void readMap(Parcel source, Map<String, String> map) {
        // A size of -1 or 0 skips the loop. Entries are added to the given map and overwrite
        // matching keys; the map is not cleared first.
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            String key = readString(source);
            map.put(key, readString(source));
        }
    }
}
