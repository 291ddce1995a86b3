/*
 * Stand-in for GCM's client library (com.google.android.gcm), which no registry serves: only the
 * members that the app calls. It hands the intents that GCM sends to the app's callbacks: REGISTRATION
 * (a registration id, an error or an unregistration) and RECEIVE (a message).
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context contexto = getApplicationContext();
		String accion = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(accion)) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (id != null) {
				GCMRegistrar.guardarRegistrationId(contexto, id);
				onRegistered(contexto, id);
			} else if (error != null) {
				// Every error goes straight to onError in this stub, unlike GCM's library, which
				// first offers SERVICE_NOT_AVAILABLE to onRecoverableError and retries with
				// backoff.
				onError(contexto, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				String anterior = GCMRegistrar.getRegistrationId(contexto);
				GCMRegistrar.guardarRegistrationId(contexto, "");
				onUnregistered(contexto, anterior);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(accion)) {
			onMessage(contexto, intent);
		}
	}
}
