package com.talterel.clean.booster.utils;

/**
 * Holds the event ids and class key that callers pass to commitEvent. Either overload can be
 * called anywhere, since neither does anything with its arguments.
 */
public class CustomEventUtils {

	// the key of the class
	public static String EVENT_KEY_CLASS = "CLASS";
	
	public static String EVENT_RESUME = "EVENT_RESUME";
	public static String EVENT_NOTIFY_BOOST = "EVENT_NOTIFY_BOOST";
	public static String EVENT_NOTIFY_CLEAN = "EVENT_NOTIFY_CLEAN";
	public static String EVENT_NOTIFY_TEMPERATURE = "EVENT_NOTIFY_TEMPERATURE";
	public static String EVENT_NOTIFY_INSTALL = "EVENT_NOTIFY_INSTALL";
	public static String EVENT_NOTIFY_UNINSTALL = "EVENT_NOTIFY_UNINSTALL";
	public static String EVENT_NOTIFY_CALL = "EVENT_NOTIFY_CALL";
	public static String EVENT_NOTIFY_WIFI = "EVENT_NOTIFY_WIFI";
	
	// No-op: events are not reported anywhere.
	public static void commitEvent(String eventId) {
	}

	// No-op: events are not reported anywhere.
	public static void commitEvent(String eventId, String key, String value) {
	}

}
