package com.solvavo.api.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Events of the device calendar (kony.phone calendar events). An event is a table of summary,
 * start, finish (dates as "dd/MM/yyyy HH:mm:ss" or milliseconds), location, note and, for
 * events read from the calendar, id.
 */
public class CalendarAPI {

	private static final String TAG = "CalendarAPI";
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

	private static long time(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(String.valueOf(value)).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	private static String text(long time) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
	}

	private static ContentResolver resolver() {
		return KonyMain.getAppContext().getContentResolver();
	}

	private static long firstCalendarId() {
		Cursor c = resolver().query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID }, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Adds the event args[0] to the device's first calendar.
	 */
	public static void addCalendarEvent(Object[] args) {
		if (args == null || args.length < 1 || !(args[0] instanceof LuaTable)) {
			return;
		}
		LuaTable event = (LuaTable) args[0];
		try {
			long calendar = firstCalendarId();
			long start = time(event.getTable("start"));
			long end = time(event.getTable("finish"));
			if (calendar < 0 || start < 0) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, "no calendar or no start for the event");
				return;
			}
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.CALENDAR_ID, calendar);
			values.put(CalendarContract.Events.TITLE, String.valueOf(event.getTable("summary")));
			values.put(CalendarContract.Events.DTSTART, start);
			values.put(CalendarContract.Events.DTEND, end >= 0 ? end : start);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			if (event.getTable("location") instanceof String) {
				values.put(CalendarContract.Events.EVENT_LOCATION, (String) event.getTable("location"));
			}
			if (event.getTable("note") instanceof String) {
				values.put(CalendarContract.Events.DESCRIPTION, (String) event.getTable("note"));
			}
			resolver().insert(CalendarContract.Events.CONTENT_URI, values);
		} catch (SecurityException e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
		}
	}

	/**
	 * The events that start between args[0].start and args[0].finish, as a list of event tables.
	 */
	public static Object findCalendarEvents(Object[] args) {
		LuaTable found = new LuaTable();
		if (args == null || args.length < 1 || !(args[0] instanceof LuaTable)) {
			return found;
		}
		LuaTable range = (LuaTable) args[0];
		long from = time(range.getTable("start"));
		long to = time(range.getTable("finish"));
		String[] columns = { CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART,
				CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DESCRIPTION };
		try {
			Cursor c = resolver().query(CalendarContract.Events.CONTENT_URI, columns,
					CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTSTART + " <= ?",
					new String[] { String.valueOf(from), String.valueOf(to < 0 ? Long.MAX_VALUE : to) }, null);
			while (c != null && c.moveToNext()) {
				LuaTable event = new LuaTable();
				event.setTable("id", (double) c.getLong(0));
				event.setTable("summary", c.getString(1));
				event.setTable("start", text(c.getLong(2)));
				if (!c.isNull(3)) {
					event.setTable("finish", text(c.getLong(3)));
				}
				if (c.getString(4) != null) {
					event.setTable("location", c.getString(4));
				}
				if (c.getString(5) != null) {
					event.setTable("note", c.getString(5));
				}
				found.add(event);
			}
			if (c != null) {
				c.close();
			}
		} catch (SecurityException e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
		}
		return found;
	}

	/**
	 * The events removeCalendarEvent can remove for the range args[0]: those found in it.
	 */
	public static Object getRemoveEventOptions(Object[] args) {
		return findCalendarEvents(args);
	}

	/**
	 * Removes the event args[0] (an event read from the calendar, by its id).
	 */
	public static void removeCalendarEvent(Object[] args) {
		if (args == null || args.length < 1 || !(args[0] instanceof LuaTable)) {
			return;
		}
		Object id = ((LuaTable) args[0]).getTable("id");
		if (id instanceof Number) {
			try {
				Uri event = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, ((Number) id).longValue());
				resolver().delete(event, null, null);
			} catch (SecurityException e) {
				KonyApplication.getKonyLoggerInstance().log(2, TAG, "" + e.getMessage());
			}
		}
	}
}
