package com.dorvofen.lbs.library.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.core.internal.Utils;
import com.dorvofen.lbs.library.model.cme.PwAdConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * This class is a proxy for the shared preferences where simple data objects are mapped and
 * stored to those shared preferences.
 */
public class DataStore {
    /** The name of our shared preferences */
    private static final String SP_CACHE = "com.dorvofen.lbs.library.cache";

    /**
     * This method will return a list of {@link PwAdConfig} objects from the stored shared
     * properties.
     * @param context The context in which the shared properties are found.
     * @return The list of ad configs, or null if none are stored.
     */
    static public final List<PwAdConfig> getAdConfigList(Context context) {

        // Define type of the object
        final Type type = new TypeToken<List<PwAdConfig>>() {}.getType();

        SharedPreferences sp = Utils.getSharedPreferences(context, SP_CACHE);

        // The key is the simple class name, matching what putList writes when the first element of
        // the list is a PwAdConfig.
        String listStr = sp.getString(PwAdConfig.class.getSimpleName(), null);

        if (listStr != null) {
            return  new Gson().fromJson(listStr, type);
        }

        return null;
    }

    /**
     * This method will store a list of data objects of the same type into this applications 
     * shared preferences as a JSON String.
     * @param context The context that defines the collection where this will be stored.
     * @param list The list of data items.
     */
    public static <T> void putList(Context context, List<T> list) {

        // Null or empty input is ignored, so the previously stored list stays in place. An empty
        // list cannot clear it.
        if (list == null || list.isEmpty()) {
            return;
        }

        // The key comes from the first element's runtime class. A list of subclasses is stored
        // under that subclass name, which getAdConfigList never reads.
        String key = list.get(0).getClass().getSimpleName();
        String listStr = new Gson().toJson(list);

        SharedPreferences sp = Utils.getSharedPreferences(context, SP_CACHE);
        // commit writes synchronously on the calling thread.
        sp.edit().putString(key, listStr).commit();
    }
}
