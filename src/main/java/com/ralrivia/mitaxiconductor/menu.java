/*
 * Launcher activity of the driver app. It shows a three-page image banner, starts GCM
 * registration, and makes sure estado_app holds a row "1". Its button opens the taxista screen
 * only after GCMIntentService has stored a dispositivo row; otherwise it shows a toast. The
 * database opened in onCreate stays open until onDestroy, which resets the state row and closes
 * it. The static app_ejecucion is 1 from onCreate until onDestroy.
 */
package com.ralrivia.mitaxiconductor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

public class menu extends FragmentActivity {
	public static int app_ejecucion = 0;
	public static ViewPager pager = null;
	MyFragmentPagerAdapter adapter;
	/**
	 * Holds three image resource ids in the same order as the fragments created with positions 0,
	 * 1 and 2.
	 */
	public static ArrayList<Integer> listaImagenesBanner;
	BaseDatos bd;
	Button btnTaxista;
	TextView tvNombreApp;
	public int valida_estado_app = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);  
        
        app_ejecucion = 1;
        valida_estado_app = 1;
        bd = new BaseDatos(this);
		bd.open();
        
        listaImagenesBanner = new ArrayList<Integer>();
        listaImagenesBanner.add(R.mipmap.relog);
        listaImagenesBanner.add(R.mipmap.slider2);
        listaImagenesBanner.add(R.mipmap.slider3);
        
        pager = (ViewPager) findViewById(R.id.pagerBanner);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(vista_banner.newInstance(0));
        adapter.addFragment(vista_banner.newInstance(1));
        adapter.addFragment(vista_banner.newInstance(2));
        pager.setAdapter(adapter);
        
        btnTaxista = (Button) findViewById(R.id.btnTaxista);
        
        btnTaxista.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				irOpcion();
			}
	    });
        
        // register is asynchronous. The id arrives later in GCMIntentService.onRegistered, which
        // fills the dispositivo table that irOpcion checks.
        registerUser(getApplicationContext());
        
        Cursor entraEstado = bd.CargarEstadoApp();
		
		entraEstado.moveToFirst();
    	
    	// Inserting only into an empty table keeps repeated launches from adding more rows.
    	if(entraEstado.getCount() == 0){
    		bd.CrearEstadoApp("1");
    	}
    	entraEstado.close();
    	
        tvNombreApp = (TextView) findViewById(R.id.tvNombreApp);
        tvNombreApp.setText(Html.fromHtml("<font color='black'>MI </font><font color='white'>TAXI</font>"));
    }
    
    private void irOpcion()
    {
    	Cursor entraDispositivos =  bd.CargarDispositivo();
		
		// If registration has not finished, only a toast is shown, and the user has to tap again
		// later.
		if(entraDispositivos.getCount() > 0)
		{
    	    Intent i = new Intent(menu.this, taxista.class);
    	    startActivityForResult(i, 0);
    	}
    	else
    	{
    		Toast.makeText(getApplicationContext(), "Registrando dispositivo", Toast.LENGTH_SHORT).show();
    	}
    	entraDispositivos.close();
    }
    
    private void registerUser(Context context)
	{
    	String projectNumber = "YOUR_GCM_PROJECT_NUMBER";
    	String deviceRegistrationID = GCMRegistrar.getRegistrationId(context);
    	// GCMRegistrar returns an empty string when no id is stored, which triggers a new
    	// registration.
    	if (deviceRegistrationID.equals("")) {
    		GCMRegistrar.register(context, projectNumber);
    		Log.v("GCM", "Registrado");
    	} else {
    		Log.v("GCM", "Ya registrado");
    	}
    }
	
	private void unregisterUser(Context context) {
		String deviceRegistrationID = GCMRegistrar.getRegistrationId(context);
		if (!deviceRegistrationID.equals("")) {
			GCMRegistrar.unregister(context);
		} else {
			Log.v("GCM", "Ya des-registrado");
			registerUser(getApplicationContext());
		}
	}
	
	protected void onDestroy(){
		super.onDestroy();
		app_ejecucion = 0;
		Log.d("DEStriy", "S");
		
		// Delete then insert leaves exactly one row, "1". The close comes last because both calls
		// need the open handle.
		bd.EliminarEstadoApp();
		bd.CrearEstadoApp("1");
		bd.close();
	}
	
	protected void onStop(){
		super.onStop();
		
		Log.d("On Stop", "SI");
	}

}
