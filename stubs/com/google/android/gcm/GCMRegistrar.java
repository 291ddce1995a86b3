/*
 * Stand-in for GCM's client library (com.google.android.gcm), which no registry serves: only the
 * members that the app calls. register and unregister send the REGISTER and UNREGISTER intents that
 * Google's GCM service takes; the registration id that GCMBaseIntentService receives is kept here.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {
	private static final String PREFERENCIAS = "com.google.android.gcm";
	private static final String ID_REGISTRO = "regId";

	public static void register(Context context, String... senderIds) {
		Intent intent = intentGcm(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(intentGcm(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	public static String getRegistrationId(Context context) {
		// Returns the stored id whatever the app version, unlike GCM's library, which clears it
		// and returns an empty id after the app's version code changes.
		return preferencias(context).getString(ID_REGISTRO, "");
	}

	static void guardarRegistrationId(Context context, String id) {
		preferencias(context).edit().putString(ID_REGISTRO, id).commit();
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	// GCM's service lives in the package com.google.android.gsf and learns the app from "app".
	private static Intent intentGcm(Context context, String accion) {
		Intent intent = new Intent(accion);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}
}
