package com.luck.GgridReference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the last problem report: the uncaught-exception handler the screens install, and the
 * report a screen makes of an exception it caught. "Report problem" sends the kept report.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String PREFERENCES = "CrashHandler";
	private static final String KEY_LAST_REPORT = "LastReport";

	private final Activity activity;
	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A screen created again installs a new handler; chain to the system's, not to the old one.
		this.previousHandler = current instanceof CrashHandler ? ((CrashHandler) current).previousHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		report(activity, context, throwable);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}

	/** Keeps a report of the throwable, naming the screen it happened on. */
	public static void report(Activity activity, Context context, Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		String report = "Screen: " + activity.getClass().getName() + "\nAndroid: " + Build.VERSION.RELEASE
				+ "\nDevice: " + Build.MODEL + "\n\n" + trace;
		// commit, not apply: the process may end right after an uncaught exception.
		preferences(context).edit().putString(KEY_LAST_REPORT, report).commit();
	}

	/** The last kept report, or null when there is none. */
	public static String getLastReport(Context context) {
		return preferences(context).getString(KEY_LAST_REPORT, null);
	}

	/** Offers the last report to the apps that can send text. */
	public static void send(Context context) {
		String report = getLastReport(context);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, "GPS Grid Reference problem report");
		send.putExtra(Intent.EXTRA_TEXT, report == null ? "No problem has been recorded." : report);
		Intent chooser = Intent.createChooser(send, "Report problem");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
