package com.evdelor.fotoz.photo.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Notes when an editing session began; endSession() adds the session and its length in seconds
 * to the totals kept in the app's SharedPreferences.
 */
public class SessionTracker {

	private final SharedPreferences preferences;
	private final long startTime = System.currentTimeMillis();

	public SessionTracker(Context context) {
		preferences = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
	}

	public void endSession() {
		preferences.edit()
				.putInt("sessionCount", preferences.getInt("sessionCount", 0) + 1)
				.putLong("sessionSeconds", preferences.getLong("sessionSeconds", 0)
						+ (System.currentTimeMillis() - startTime) / 1000)
				.commit();
	}
}
