package com.dorvofen.analytics;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.LocationConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main entry point for the Analytics module. This class provides methods to be
 * interact with analytic events.
 * 
 */
class AnalyticsModule extends CoreModule {
	private static final String TAG = AnalyticsModule.class.getSimpleName();
	/**
	 * In seconds, compared against currentTimeMillis divided by 1000.
	 */
	private static final int MIN_FLUSH_INTERVAL = 60;
	/**
	 * Static, so it is shared by every AnalyticsModule instance. It holds the time of the last
	 * flush in seconds since the epoch.
	 */
	private static long mLastFlush;
	/**
	 * Timed events keyed by name, so starting a second timed event with the same name replaces the
	 * first.
	 */
	private static Map<String, AnalyticEvent> mTimedEvents;
	/**
	 * Cached events are flushed once the cache holds this many.
	 */
	private static int mEventThreshold = 25;
	
	private static AsyncEventOperator mAsyncEventOperator;

	/**
	 * Package name (or module name) for the 3.0 communication architecture.
	 */
	protected static final String mPackageName = "MaaSAnalytics";
	
	public AnalyticsModule() {
		super(mPackageName, Config.SDK_VERSION,
				Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);
		// The map is created once and kept across instances. Each new instance resets the last
		// flush time to 0, so the next flush passes the interval check.
		if (mTimedEvents == null) {
			mTimedEvents = new HashMap<String, AnalyticEvent>();
		}
		mLastFlush = 0;
	}

	/**
	 * Triggers an analytic event to be cached and later sent to the server.
	 * 
	 * @param context
	 *            The Context to send and save the event from
	 * @param eventName
	 *            The name of the event
	 * @param parameters
	 *            The parameters to save the event with (The parameters have a
	 *            max limit of 10, the keys and values need to be less than 256
	 *            characters in length)
	 */
	public static void addEventWithParameters(Context context,
			String eventName, Map<String, String> parameters,
			String eventNamespace) {
		if (eventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}
		// Only the application context is handed to the asynchronous location callback, which may
		// run after the caller returns. A null context throws NullPointerException here.
		context = context.getApplicationContext();

		// add event to the queue
		PwLog.d(TAG, "Getting location data for analytic event: " + eventName);
		
		
		// The event itself is built and cached later, inside the location callback.
		getAsyncEventOperator().asyncAddEventWithParameters(context, eventName, parameters, eventNamespace);
		
	}


	static AsyncEventOperator getAsyncEventOperator() {
		// Falls back to the default implementation when none is set, including after
		// setAsyncEventOperator(null).
		if(mAsyncEventOperator == null) {
			mAsyncEventOperator = asyncEventOperatorImp;
		}
		
		return mAsyncEventOperator;
	}
	
	static void setAsyncEventOperator(AsyncEventOperator asyncEventOperator) {
		mAsyncEventOperator = asyncEventOperator;
	}

	/**
	 * Starts a timed event
	 * 
	 * @param context
	 *            The Context to send and save the event from
	 * @param eventName
	 *            The name of the event
	 * @param parameters
	 *            The parameters to save the event with (The parameters have a
	 *            max limit of 10, the keys and values need to be less than 256
	 *            characters in length)
	 */
	public static void startTimedEventWithParameters(Context context,
			String eventName, Map<String, String> parameters,
			String eventNamespace) {
		if (eventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}
		// save event to temporary hashmap
		TimedAnalyticEvent event = new TimedAnalyticEvent(PwAnalyticsModule
				.getInstance().getCoreSession().getSessionId(context),
				eventNamespace);
		event.eventName = eventName;
		event.setParameters(parameters);
		saveEventTemporarily(event);
	}

	/**
	 * Pauses a timed event
	 * 
	 * @param eventName
	 *            The name of the event
	 */
	public static void pauseTimedEvent(String eventName) {
		// Only TimedAnalyticEvent instances are ever stored, so the cast holds. An unknown name is
		// ignored.
		TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
		if (event != null) {
			event.pause();
		}
	}

	/**
	 * Resumes a timed event
	 * @param eventName
	 *            The name of the event
	 */
	public static void resumeTimedEvent(String eventName) {
		TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
		if (event != null) {
			event.resume();
		}
	}

	/**
	 * Ends a timed event. Both <tt>startTimedEventWithParameters</tt> and
	 * {@code endTimedEvent()} must be called before an event is sent to the
	 * server.
	 * 
	 * @param context
	 *            The Context to send and save the event from
	 * @param eventName
	 *            The name of the event
	 */
	public static void endTimedEvent(Context context, String eventName,
			String eventNamespace) {
		if (eventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}
		TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
		if (event != null) {
			endTimedEvent(context, event, eventNamespace);
		}
	}

	/**
	 * Ends a timed event. Both <tt>startTimedEventWithParameters</tt> and
	 * {@code endTimedEvent()} must be called before an event is sent to the
	 * server
	 * 
	 * @param context
	 *            The Context to send and save the event from
	 * @param eventName
	 *            The name of the event
	 * @param parameters
	 *            The parameters to save the event with (The parameters have a
	 *            max limit of 10, the keys and values need to be less than 256
	 *            characters in length)
	 */
	public static void endTimedEventWithParameters(Context context,
			String eventName, Map<String, String> parameters,
			String eventNamespace) {
		if (eventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}
			
		TimedAnalyticEvent event = (TimedAnalyticEvent) findEventByName(eventName);
		
		if (event != null) {
			event.setParameters(parameters);
			endTimedEvent(context, event, eventNamespace);
		}
	}

	/**
	 * Ends a timed event, hands it on for caching if it lasted at least one
	 * time unit and removes it from the temporary save.
	 * 
	 * @param context
	 *            The context from which the event should be sent.
	 * @param timedEvent
	 *            The event to handle.
	 */
	private static void endTimedEvent(final Context context,
			final TimedAnalyticEvent timedEvent, final String eventNamespace) {
		if (timedEvent != null) {
			// The namespace is set before ending, so the body built later carries it.
			timedEvent.setNamespace(eventNamespace);
			timedEvent.end();
			PwLog.d(TAG, "Getting location data for analytic event: "
					+ timedEvent.eventName);
			
			// Events shorter than one duration unit are dropped. They are still removed from the
			// temporary save below, so the same name can be started again.
			if (timedEvent.duration()>=1) {
				getAsyncEventOperator().endTimedEvent(context, timedEvent, eventNamespace);
			}
			removeEventFromTemporarySave(timedEvent);
		}
	}

	/**
	 * Finds an event by the eventName in the temporary save. If it isn't found: null
	 * 
	 * @param eventName The name of the event
	 * @return The event found in the temporary save. Returns null if the event
	 *         isn't found
	 */
	static AnalyticEvent findEventByName(String eventName) {
		// mTimedEvents is null until an AnalyticsModule is constructed, so calls before that throw
		// NullPointerException.
		return mTimedEvents.get(eventName);
	}

	private static void saveEventTemporarily(AnalyticEvent event) {
		mTimedEvents.put(event.eventName, event);
	}

	private static void removeEventFromTemporarySave(AnalyticEvent event) {
		mTimedEvents.remove(event.eventName);
	}

	static AsyncEventOperator asyncEventOperatorImp = new AsyncEventOperator() {
		
		@Override
		public void endTimedEvent(final Context context, final TimedAnalyticEvent timedEvent, final String eventNamespace) {
			// Asserts run only when enabled. The private endTimedEvent already guarantees a
			// non-null event lasting at least one unit.
			assert (timedEvent != null);
			assert (timedEvent.duration() >= 1);
			LocationConnector.getBestLocation(context,
					new LocationConnector.OnLocationReceivedListener() {
						@Override
						public void onLocationReceived(Location loc) {
							PwLog.d(
									TAG,
									"Preparing analytic event "
											+ "'"
											+ timedEvent.eventName
											+ "'"
											+ ((loc == null) ? " with no location data."
													: " with location data."));
							// The location may be null here and is then left out of the body.
							timedEvent.setBody(timedEvent.buildBody(context,
									loc));
							cacheEvent(context, timedEvent);
						}
					});
		}

		@Override
		public void asyncAddEventWithParameters(final Context context,
				final String eventName, final Map<String, String> parameters, 
				final String eventNamespace) {
			LocationConnector.getBestLocation(context,
					new LocationConnector.OnLocationReceivedListener() {
						@Override
						public void onLocationReceived(Location loc) {
							PwLog.d(
									TAG,
									"Preparing analytic event "
											+ "'"
											+ eventName
											+ "'"
											+ ((loc == null) ? " with no location data."
													: " with location data."));
							AnalyticEvent event = new AnalyticEvent(
									PwAnalyticsModule.getInstance()
											.getCoreSession()
											.getSessionId(context),
									eventNamespace);
							event.eventName = eventName;
							event.setParameters(parameters);
							event.setBody(event.buildBody(context, loc));
							cacheEvent(context, event);
						}
					});
		}
	};
	

	/**
	 * Flushes all cached events to the network.
	 * 
	 * @param context Takes in app's context.
	 */
	private static void flush(final Context context) {
		// Seconds, matching MIN_FLUSH_INTERVAL.
		final long currTime = System.currentTimeMillis() / 1000;
		AnalyticsCache eCache = AnalyticsFactory.getInstance().getAnalyticsCache();

		// Send events if the flush interval has passed or the cache holds
		// any events
		if (currTime - mLastFlush > AnalyticsModule.MIN_FLUSH_INTERVAL
				|| eCache.getCacheSize(context) > 0) {

			PwLog.d(TAG, "Flushing cached analytic events to the MaaS server");
			ArrayList<AnalyticEvent> events = eCache
					.getAllEvents(context);

			// The cache is cleared only after the events have been handed to AnalyticsUtils.
			AnalyticsUtils.addEvents(context, events);

			mLastFlush = currTime;
			eCache.removeAllEvents(context);
		}	
	}

	private static void cacheEvent(final Context context,AnalyticEvent event) {

		// Add the event to the cache
		AnalyticsCache eCache = AnalyticsFactory.getInstance().getAnalyticsCache();
		eCache.addEvent(context, event);
		// Send events in the cache if it's at the threshold size
		if (eCache.getCacheSize(context) >= mEventThreshold) {
			// A flush triggered here always passes the check in flush, because the cache is not
			// empty.
			flush(context);
		}
	}
	
	public static long getCacheSize(Context context) {
		return AnalyticsFactory.getInstance().getAnalyticsCache().getCacheSize(context);
	}

	@Override
	protected void onCoreInitialized(Context context, boolean didInstall,
			boolean didUpdate) {
		super.onCoreInitialized(context, didInstall, didUpdate);
		// Sends any events still left in the cache once the core is ready.
		flush(context);
	}
	
	
	/**
	 * Interface defining duties of worker of async event methods.
	 *
	 */
	static interface AsyncEventOperator {
		void asyncAddEventWithParameters(Context context, String eventName,
				Map<String, String> parameters, String eventNamespace);
		
		void endTimedEvent(Context context, TimedAnalyticEvent timedEvent, String eventNamespace);
	}
}
