/*
 * Drives GCMIntentService as GCM would, by building intents and passing them to entregar, which
 * runs the service and waits for it. One test follows registration from the start screen through
 * an error and two ids; the other sends the three message types and checks the notification,
 * sound, stored service and static flag each leaves. Both share the application's store, so rows
 * created earlier in a test are seen by later steps.
 */
package com.ralrivia.mitaxiconductor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/** Registration and push messages, with the test playing GCM (jobs 2 and 5). */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// Starts GCMIntentService with the intent that GCM would send, and waits until it has handled it.
	private void entregar(Intent intent) throws InterruptedException {
		// The IntentService handles the intent on its own thread and stops itself when done; the
		// loop polls for that for at most 500 × 10 ms, five seconds, and gives up silently,
		// leaving failures to the assertions.
		GCMIntentService servicio = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		for (int i = 0; i < 500 && !shadowOf(servicio).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
	}

	private Intent mensaje(String tipo) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tipo_notificacion", tipo)
				.putExtra("mensaje", "Su taxi llego").putExtra("cliente_id", "5").putExtra("cliente_latitud", "4.6")
				.putExtra("cliente_longitud", "-74.0").putExtra("cliente_token", "tok-cliente")
				.putExtra("cliente_direccion", "Calle 1").putExtra("servicio_id", "9");
	}

	@Test
	public void registroGuardaTokenEImeiUnaVez() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// With no registration id stored, starting menu sends the REGISTER intent.
		Robolectric.buildActivity(menu.class).setup();
		Intent registro = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", registro.getAction());
		assertEquals("YOUR_GCM_PROJECT_NUMBER", registro.getStringExtra("sender"));

		entregar(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// An error stores no device row and is only logged.
		assertEquals(0, new BaseDatos(app).open().CargarDispositivo().getCount());
		assertTrue(ShadowLog.getLogsForTag("GCM").stream().anyMatch(l -> l.msg.equals("Error: SERVICE_NOT_AVAILABLE")));

		entregar(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// Two ids leave one row holding the later id, so a new id overwrites rather than adds.
		entregar(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-2"));
		Cursor dispositivo = new BaseDatos(app).open().CargarDispositivo();
		assertEquals(1, dispositivo.getCount());
		dispositivo.moveToFirst();
		assertEquals("reg-2", dispositivo.getString(0));
		assertEquals("356938035643809", dispositivo.getString(1));
		assertEquals("reg-2", GCMRegistrar.getRegistrationId(app));

		Robolectric.buildActivity(menu.class).setup();
		// Once an id is stored, a second start sends nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mensajesNotificanSoloConTaxistaGuardado() throws Exception {
		ShadowNotificationManager notificaciones = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		final ShadowMediaPlayer[] sonido = new ShadowMediaPlayer[1];
		// Every data source gets empty media info so the player accepts the sound, and the create
		// listener keeps its shadow for the state check.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> sonido[0] = sombra);
		BaseDatos bd = new BaseDatos(app).open();

		entregar(mensaje("taxista"));
		// Without a stored driver a message is dropped with no notification.
		assertEquals(0, notificaciones.size());

		bd.CrearTaxista("7", "Ana", "Rojas", "300", "foto", "ana@example.com", "12", "ABC123", "2014",
						"1", "tok", "imei", "1", "Economico", "5000");
		entregar(mensaje("taxista"));
		// All types use notification id 1, so each one replaces the one before; later lookups of
		// id 1 see the newest.
		Notification notificacion = notificaciones.getNotification(1);
		assertEquals("Mi Taxi - Nuevo servicio", shadowOf(notificacion).getContentTitle());
		assertEquals(R.mipmap.icono, notificacion.icon);
		// The pattern alternates wait and vibrate in milliseconds: wait 100, buzz 100, wait 200,
		// buzz 300.
		assertArrayEquals(new long[] {100, 100, 200, 300}, notificacion.vibrate);
		assertEquals(ShadowMediaPlayer.State.STARTED, sonido[0].getState());
		Cursor servicio = bd.CargarServicio();
		assertEquals(1, servicio.getCount());
		servicio.moveToFirst();
		assertEquals("9", servicio.getString(3));
		assertEquals("Calle 1", servicio.getString(5));

		Intent toque = shadowOf(notificacion.contentIntent).getSavedIntent();
		assertEquals(menu.class.getName(), toque.getComponent().getClassName());
		assertEquals(1, toque.getBundleExtra(Intent.EXTRA_INTENT).getInt("update"));

		entregar(mensaje("cliente_llego_taxi"));
		notificacion = notificaciones.getNotification(1);
		assertEquals("Mi Taxi - Llego el taxi", shadowOf(notificacion).getContentTitle());
		assertEquals("Su taxi llego", shadowOf(notificacion).getContentText());

		// The static flag outlives the test, so it is reset first to prove this message sets it.
		taxista_home.valida_servicio = 0;
		entregar(mensaje("cliente_finalizo_servicio"));
		assertEquals(1, taxista_home.valida_servicio);
		assertEquals("Mi Taxi - Fin del servicio", shadowOf(notificaciones.getNotification(1)).getContentTitle());
	}
}
