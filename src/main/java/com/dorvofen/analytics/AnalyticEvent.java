package com.dorvofen.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.dorvofen.core.SessionData;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an user analytics event, and parameters.
 * 
 */
class AnalyticEvent extends Event {

	private static final String ANALYTICS_TYPE = "MAAS_ANALYTICS";
	private static final String ANALYTICS_ACTION = "USER_GENERATED";
	public static final String JSON_KEY_EVENT_DATA = "applicationEventData";
	static final String JSON_KEY_NAMESPACE = "namespace";
	private static final String TAG = AnalyticEvent.class.getSimpleName();
	
	protected String eventName;
	private Bundle parameters;
	private String namespace;
	
	public AnalyticEvent(String body, String sessionId,
			String namespace) {
		super(Config.BASE_URL + "/events", body, sessionId,
				1);
		this.namespace = namespace;
	}
	
	public AnalyticEvent(String sessionId, String namespace) {
		this("", sessionId, namespace);
	}

	/**
	 * Restores a stored event from a cursor, where column 5 holds the event name and column 6 the
	 * parameters as a JSON string.
	 */
	protected AnalyticEvent(Cursor c) {
		super(c);
		eventName = c.getString(5);
		String params = c
				.getString(6);
		// An empty, null or malformed parameters string leaves the parameters null rather than
		// failing the load.
		if (params != null && params.length() > 0) {
			try {
				setParameters(new JSONObject(params));
			} catch (JSONException e) {
				// Possible malformed JSON data - ignore
			}
		}
	}

	/**
	 * Builds the JSON body of the event from the session data, the event
	 * data and the optional location.
	 */
	public String buildBody(Context context, Location location) {
		// Returns null when the session payload is null or any JSON step fails, so the body set
		// from it can be null.
		SessionData data = PwAnalyticsModule.getInstance().getCoreSession()
				.getSessionData();
		String sessionId = PwAnalyticsModule.getInstance().getCoreSession()
				.getSessionId(context);
		String jsonString = data.getAllDataPayload(ANALYTICS_TYPE, sessionId,
				Utils.getCurrentTimeFormatted(), ANALYTICS_ACTION);
		try {
			if (jsonString != null) {
				JSONObject obj = new JSONObject(jsonString);
				obj.put("schemaVersion", "1.1");

				JSONObject eventData = new JSONObject();
				eventData.put("eventName", eventName);
				// JSONObject.put with a null value removes the key, so JSONObject.NULL keeps
				// "namespace" present as an explicit JSON null.
				if (namespace == null) {
					eventData.put(JSON_KEY_NAMESPACE, JSONObject.NULL);
				} else {
					eventData.put(JSON_KEY_NAMESPACE, namespace);
				}
				JSONObject params = getParametersAsJSON();
				// With no parameters the "eventParameters" key is left out entirely.
				if (params != null) {
					eventData.put("eventParameters", params);
				}
				obj.put(JSON_KEY_EVENT_DATA, eventData);

				if (location != null) {
					data.addLocationToData(obj, location);
				}
				return obj.toString();
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * Sets the parameters of an event. Note, only ten parameters are allow for
	 * an event and the length is limited to 256 characters per key and value.
	 * 
	 * @param parameters
	 *            The parameters to map to the event.
	 */
	public void setParameters(Map<String, String> parameters) {
		if (parameters == null) {
			this.parameters = null;
		} else {
			this.parameters = new Bundle();
			Set<String> keys = parameters.keySet();
			Iterator<String> i = keys.iterator();
			// Only the first ten keys in the map's iteration order are kept, and the rest are
			// dropped silently. Keys that share their first 256 characters collapse into one
			// entry, and the later value wins.
			for (int count = 0; i.hasNext() && count < 10; count++) {
				String tKey = i.next();
				String key = truncateString(tKey);
				String value = truncateString(parameters.get(tKey));
				this.parameters.putString(key, value);
			}
		}
	}

	/**
	 * Sets the parameters of an event from a JSON object. Each value is
	 * stored as a string.
	 * 
	 * @param params
	 *            The parameters to map to the event.
	 */
	public void setParameters(JSONObject params) {
		// Unlike the map version, this applies no ten-key limit and no truncation.
		if (params == null) {
			this.parameters = null;
		} else {
			this.parameters = new Bundle();
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					parameters.putString(key, params.getString(key));
				} catch (JSONException e) {
					// this shouldn't occur since the object came from
					// the JSONObject class
				}
			}
		}
	}

	/**
	 * Gets the parameters as a {@code JSONObject}
	 * 
	 * @return The parameters as a JSON Object
	 */
	public JSONObject getParametersAsJSON() {
		// Returns null both when no parameters are set and when building the JSON fails.
		if (parameters == null) {
			return null;
		}

		try {
			JSONObject json = new JSONObject();
			Set<String> keys = parameters.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				json.put(key, parameters.get(key));
			}
			return json;
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Truncates a string to at most 256 characters.
	 * 
	 * @param str
	 *            The string to truncate
	 * @return The first 256 characters of the string. If the string is less
	 *         than 256 characters, the whole string is returned.
	 */
	static String truncateString(String str) {
		// A string of exactly 256 characters comes back unchanged, and a 300-character string
		// becomes its first 256. Null passes through.
		if (str != null && str.length() >= 256) {
			return str.substring(0, 256);
		}
		return str;
	}
	
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	public String getNamespace() {
		return namespace;
	}
	
	public ContentValues toAnalyticContentValues() {
		ContentValues analyticsValues = toContentValues();
		analyticsValues.put("eventname", eventName);
		JSONObject params = getParametersAsJSON();
		// "parameters" is put only when parameters exist, so the value is absent for events
		// without them.
		if (params != null) {
			analyticsValues.put("parameters",
					params.toString());
		}
		return analyticsValues;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		AnalyticEvent that = (AnalyticEvent) o;

		if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null)
			return false;
		if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null)
			return false;
		if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
		result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
		result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "AnalyticEvent [eventName=" + eventName + ", parameters="
				+ parameters + ", mEventType=" + mEventType + "]";
	}

}
