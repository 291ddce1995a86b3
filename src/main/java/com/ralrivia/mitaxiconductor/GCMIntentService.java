/*
 * Handles GCM callbacks for the driver app. On registration it saves the registration id and the
 * phone's device id as the only row of the dispositivo table. On each message, onMessage copies
 * the intent extras into instance fields, and notificarMensaje reads them to pick the title, text
 * and asset sound. It replaces the stored servicio row for "taxista" messages. A notification is
 * posted only when a taxista row is already stored. Both callbacks open the shared bd field before
 * the helper methods use it.
 */
package com.ralrivia.mitaxiconductor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Opened in onMessage and onRegistered, then used by notificarMensaje and registrarUsuario.
	 */
	BaseDatos bd;
	
	/**
	 * Bundle.getString returns null for a missing key, so after onMessage these can be null rather
	 * than "".
	 */
	String cliente_id = "", cliente_direccion = "", cliente_latitud = "", cliente_longitud = "", servicio_id = "", 
		   tipo_notificacion = "", cliente_token = "";
	
	String taxi_id = "", taxi_placa = "", taxi_modelo = "", tipo_nombre = "", taxi_latitud = "", taxi_longitud = "",
		   conductor_id = "", conductor_nombre = "", conductor_apellido = "", conductor_celular = "", conductor_foto = "", 
		   conductor_correo = "", taxi_token = "";
	
	 private final static int ALARM_REQUEST_CODE = 1;
	
	//Google Project number
	public GCMIntentService() {
    	super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCM","Error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Opened for each message and closed once notificarMensaje, which uses this same instance,
		// has run.
		bd = new BaseDatos(context);
		bd.open();	
		
		String msg = intent.getExtras().getString("mensaje");
		
		try
		{
			// Each group of extras is read in its own try, so an exception in one group does not
			// stop the next group from being read.
			cliente_id  = intent.getExtras().getString("cliente_id");
			cliente_latitud  = intent.getExtras().getString("cliente_latitud");
	    	cliente_longitud  = intent.getExtras().getString("cliente_longitud");
	    	cliente_token  = intent.getExtras().getString("cliente_token");
	    	Log.d("cliente_direccion", "" + intent.getExtras().getString("cliente_direccion"));
	    	cliente_direccion  = intent.getExtras().getString("cliente_direccion");
		}catch(Exception e)
		{
			Log.d("Error campos notificacion", e.toString());
		}
    	
		try
		{
			taxi_id  = intent.getExtras().getString("taxi_id");
			taxi_placa  = intent.getExtras().getString("taxi_placa");
			taxi_modelo  = intent.getExtras().getString("taxi_modelo");
			tipo_nombre  = intent.getExtras().getString("tipo_nombre");
			taxi_latitud  = intent.getExtras().getString("taxi_latitud");
			taxi_longitud  = intent.getExtras().getString("taxi_longitud");
			conductor_id  = intent.getExtras().getString("conductor_id");
			conductor_nombre  = intent.getExtras().getString("conductor_nombre");
			conductor_apellido  = intent.getExtras().getString("conductor_apellido");
			conductor_celular  = intent.getExtras().getString("conductor_celular");
			conductor_foto  = intent.getExtras().getString("conductor_foto");
			conductor_correo  = intent.getExtras().getString("conductor_correo");
			taxi_token  = intent.getExtras().getString("taxi_token");
		}catch(Exception e)
		{
			Log.d("Error campos notificacion", e.toString());
		}
		
		try
		{
			// Selects the branch in notificarMensaje. If the key is absent, this becomes null,
			// contains throws, and the inner catch there leaves the title and text empty.
			tipo_notificacion = intent.getExtras().getString("tipo_notificacion");
	    	servicio_id = intent.getExtras().getString("servicio_id");
		}catch(Exception e)
		{
			
		}
		
		Log.d("GCM", "Mensaje: "+msg);		

		// Must run before close(), because it reads and writes through bd.
		notificarMensaje(context, msg);
		bd.close();
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCM", "onRegistered: Registrado OK.");	
		// registrarUsuario below writes through this handle.
		bd = new BaseDatos(context);
		bd.open();
		
		registrarUsuario(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("GCM", "onUnregistered: Desregistrado OK.");
	}
	
	//Guarda el token de registro y el IMEI del dispositivo en la base local
	private void registrarUsuario(String deviceRegistrationID) {
		
		try
		{
			// getDeviceId needs the phone-state permission. If it fails or returns null, the catch
			// only logs, and the previous dispositivo row is not deleted because the delete comes
			// after.
			TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			Log.d("IMEI TELEFONO", mngr.getDeviceId().toString());
			
			// Delete then insert keeps exactly one dispositivo row. menu.irOpcion treats a count
			// above zero as "registered".
			bd.EliminarDispositivo();
			bd.CrearDispositivo(deviceRegistrationID, mngr.getDeviceId().toString());
			
		}catch(Exception e){
			Log.w("GCM", "ERROR TOKEN: "+e.getMessage().toString());
		}
	}

	//Notificaciones en la barra de notificaciones
	private void notificarMensaje(Context context, String msg) {
		
		try
		{
			
				// The cursor is used only for its row count, so it is closed before any
				// notification work.
				Cursor entraCursorTaxista =  bd.CargarTaxista();
				int cantidadTaxistas = entraCursorTaxista.getCount();
				entraCursorTaxista.close();
			
				if(cantidadTaxistas > 0)
				{
					String ns = Context.NOTIFICATION_SERVICE;
					NotificationManager notificationManager = (NotificationManager) 
							context.getSystemService(ns);
		
					int icon = R.mipmap.icono;
					CharSequence tickerText = "Mi Taxi";
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);
					// Android reads vibration patterns as off/on pairs: wait 100 ms, vibrate 100
					// ms, wait 200 ms, vibrate 300 ms.
					long[] l = {100,100,200,300};
					notification.vibrate=l;
		
					Context contexto = context.getApplicationContext();
					CharSequence contentTitle = "";
					CharSequence contentText = "";
					
					MediaPlayer mp = new MediaPlayer();
					
					AssetManager assetManager = context.getAssets();
			        AssetFileDescriptor descriptor = null;
			        
					try {
						
						// The branches test substrings in order, and the first match wins. A type
						// containing "taxista" and another keyword takes this branch.
						if(tipo_notificacion.contains("taxista"))
						{
							try {
								
								descriptor = assetManager.openFd("sonido_taxista.mp3");
				                
							} catch (IOException e) {
				                e.printStackTrace();
				            }
							
							contentTitle = "Mi Taxi - Nuevo servicio";
							contentText = "Un cliente a solicitado un servicio";
							
							// Replaces the stored request with the one in this message, so the
							// servicio table holds only the latest.
							bd.EliminarServicio();
							bd.CrearServicio(cliente_id, cliente_latitud, cliente_longitud, servicio_id, cliente_token, cliente_direccion);
						}
						else if(tipo_notificacion.contains("cliente_aceptado"))
						{
							contentTitle = "Mi Taxi - Respuesta de servicio";
							contentText = "Un taxista a aceptado tu solicitud";
							
							descriptor = assetManager.openFd("sonido_pasajero.mp3");
						}
						else if(tipo_notificacion.contains("cliente_llego_taxi"))
						{	
							descriptor = assetManager.openFd("sonido_pasajero.mp3");
							contentTitle = "Mi Taxi - Llego el taxi";
							contentText = msg;
						}
						else if(tipo_notificacion.contains("cliente_finalizo_servicio"))
						{
							try
							{
								contentTitle = "Mi Taxi - Fin del servicio";
								contentText = msg;
							
								descriptor = assetManager.openFd("sonido_pasajero.mp3");
							}catch(Exception e){
								
							}
							
							try
							{	
								Log.d("FINALIZAR SERVICIO", "SERVICIO FINALIZADO POR EL CLIENTE ANTES DE EMPEZAR");
						
								// This descriptor replaces the passenger one opened above, which is
								// closed first, so the driver sound is the one played.
								taxista_home.valida_servicio = 1;
								if(descriptor != null) descriptor.close();
								descriptor = assetManager.openFd("sonido_taxista.mp3");
							
							}catch(Exception e){
							
							}
						}	
						else if(tipo_notificacion.contains("no_hay_taxis"))
						{	
							
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
					// The Bundle is nested inside the intent under EXTRA_INTENT, so the receiver
					// must read that extra and then its "update" int.
					Bundle b = new Bundle();
					b.putInt("update",1);
					
					Intent notificationIntent = new Intent(contexto, menu.class);
					notificationIntent.putExtra(Intent.EXTRA_INTENT, b);
					// Needed because the activity is started from a service context, not an
					// Activity.
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// With request code 0 and flags 0, an existing matching PendingIntent is
					// returned unchanged. Extras are not part of the match.
					PendingIntent contIntent = PendingIntent.getActivity(
							contexto, 0, notificationIntent,
							0);
	
					notification.setLatestEventInfo(contexto, contentTitle, contentText, contIntent);
					// The notification is dismissed when the user taps it.
					notification.flags = notification.flags
							| Notification.FLAG_AUTO_CANCEL;
					// The id is always 1, so each new notification replaces the previous one. It
					// is posted before the sound is set up. If descriptor is still null
					// (no_hay_taxis, an unknown type, or a missing asset), setDataSource throws
					// and the outer catch logs it, leaving the notification silent.
					notificationManager.notify(1, notification);
					// openFd yields a descriptor into the packaged file, so the offset and length
					// pick the sound's bytes. prepare() blocks until the player is ready.
					mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
	        		mp.prepare();
	        		mp.start();	
				}
				
		}catch(Exception e){
			Log.d("Error notificacion", e.toString());
		}
    }
}
