/*
 * Reads and writes the "pushStatus" string in the private "pushSet" preferences file.
 */
package net.dravator.push;

import android.content.Context;

/** Keeps whether push is on ("1") or off ("2"). */
public class SharedPreferencesDao {

	private static final String NAME = "pushSet";

	public static String getPushStatus(Context context) {
		// Returns "0" when nothing has been saved yet, which is neither on nor off.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("pushStatus", "0");
	}

	public static void savePushStatus(Context context, String status) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("pushStatus", status)
				.commit();
	}
}
