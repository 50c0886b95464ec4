package com.dorvofen.lbs.library.util;

import android.content.Context;
import android.location.Location;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwFloor;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * A utility class that pulls in some common properties
 * and convenience methods for distance conversions.
 */
public class Utils
{
    public static final String BROADCAST_MESSAGE_ACTION = "com.dorvofen.core.BROADCAST_MESSAGE_ACTION";
    public static final String BROADCAST_MESSAGE_KEY    = "com.dorvofen.core.BROADCAST_MESSAGE_KEY";

    public static final String BROADCAST_SUCCESSFUL_KEY = "com.dorvofen.alerts.BROADCAST_SUCCESSFUL_KEY";

    public static final String INTENT_ALERT_DATA = "com.dorvofen.alerts.sample.INTENT_ALERT_DATA";

    public static final String ACTION_ON_REGISTERED   = "com.dorvofen.alerts.sample.ACTION_ON_REGISTERED";
    public static final String ACTION_ON_UNREGISTERED = "com.dorvofen.alerts.sample.ACTION_ON_UNREGISTERED";

    /**
     * These are shared static instances, and SimpleDateFormat holds mutable parsing state, so use
     * them from one thread at a time. Both use the default locale current when the class loads.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM d");
    /**
     * This gives the hour without minutes plus the AM/PM marker, for example "3PM".
     */
    public static final SimpleDateFormat TIME_OF_DAY_FORMAT = new SimpleDateFormat("ha");

    /**
     * Convenience method for converting meters to kilometers.
     *
     * @param distanceInMeters The distance, in meters, to
     *                         convert to kilometers.
     * @return The distance, in kilometers, that was converted from meters.
     */
    public static float convertToKilometers(float distanceInMeters)
    {
        // Example: 2500 m becomes 2.5 km.
        return distanceInMeters / 1000f;
    }

    /**
     * Convenience method for converting meters to miles.
     *
     * @param distanceInMeters The distance, in meters, to
     *                         convert to miles.
     * @return The distance, in miles, that was converted from meters.
     */
    public static float convertToMiles(float distanceInMeters)
    {
        // This uses 1609.34 meters per mile. Example: 3218.68 m becomes 2.0 mi.
        return distanceInMeters / 1609.34f;
    }

    /**
     * Gets the the distance, in kilometers, between two valid
     * {@link Location} objects.
     *
     * @param location1 A valid {@link Location}.
     * @param location2 A valid {@link Location}.
     * @return The distance, in kilometers, between two valid
     * {@link Location} objects.
     * @throws AssertionError if either location1 or location2 is null.
     */
    public static float distanceToInKilometers(Location location1, Location location2)
    {
        float distanceInMeters = distanceToInMeters(location1, location2);
        return convertToKilometers(distanceInMeters);
    }

    /**
     * Gets the the distance, in miles, between two valid
     * {@link Location} objects.
     *
     * @param location1 A valid {@link Location}.
     * @param location2 A valid {@link Location}.
     * @return The distance, in miles, between two valid
     * {@link Location} objects.
     * @throws AssertionError if either location1 or location2 is null.
     */
    public static float distanceToInMiles(Location location1, Location location2)
    {
        float distanceInMeters = distanceToInMeters(location1, location2);
        return convertToMiles(distanceInMeters);
    }

    /**
     * Gets the the distance, in meters, between two valid
     * {@link Location} objects.
     *
     * @param location1 A valid {@link Location}.
     * @param location2 A valid {@link Location}.
     * @return The distance, in meters, between two valid
     * {@link Location} objects.
     * @throws AssertionError if either location1 or location2 is null.
     */
    public static float distanceToInMeters(Location location1, Location location2)
    {
        // With assertions disabled, a null location reaches distanceTo instead of raising
        // AssertionError.
        assert location1 != null;
        assert location2 != null;

        // Location.distanceTo returns an approximate distance in meters between the two
        // coordinates.
        return location1.distanceTo(location2);
    }

    /**
     * Searches the given {@link PwBuilding} for the
     * {@link PwFloor} at the matching floor ID, if present.
     *
     * @param floorId    The floor ID to search the given building for.
     * @param pwBuilding The building containing, or not, the floor that matches the given {@code floorId}.
     * @return The name associated with the found {@link PwFloor} or
     * {@code null} if floor is not found.
     */
    public static String findFloorNameById(long floorId, PwBuilding pwBuilding)
    {
        // A null building returns null, the same result as a floor id that is not found.
        if (pwBuilding != null)
        {
            PwFloor pwFloor = pwBuilding.findFloorById(floorId);
            if (pwFloor != null)
                return pwFloor.getName();
        }

        return null;
    }

    /**
     * A convenience method for sending a simple analytic event contained within the
     * com.dorvofen.venue category with a single parameter.
     *
     * @param context             The context to use when sending the analytic.
     * @param eventName           The event name to be sent with the analytic.
     * @param eventParameterKey   The parameter key to be sent with the value.
     * @param eventParameterValue The parameter value to be sent with the key.
     */
    public static void sendSimpleAnalyticEvent(Context context, String eventName, String eventParameterKey, String eventParameterValue)
    {
        // A null event name or value drops the event without any signal. A null key is still sent.
        if (eventName != null && eventParameterValue != null)
        {
            HashMap<String, String> params = new HashMap<>(1);
            params.put(eventParameterKey, eventParameterValue);
            // The category is fixed, so callers cannot send events under any other category.
            PwAnalyticsModule.addEventWithParameters(context, eventName, params, "com.dorvofen.venue");
        }
    }
}
