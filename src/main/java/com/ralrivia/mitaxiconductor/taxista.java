/*
 * Handles the taxi driver's sign-in screen. A stored driver row skips straight to the driver home
 * screen. Otherwise the button checks that both fields are filled and a network is connected, then
 * starts ConexionLogin. That task posts the credentials and this device's stored token and
 * identifier to the login service. A reply holding one of the known error messages is shown as is.
 * Any other reply is parsed as JSON, saved as the driver row and opens the home screen.
 */
package com.ralrivia.mitaxiconductor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class taxista extends Activity{
    EditText txtCorreo,txtClave;
    Button btnLogin;
    BaseDatos bd;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxista);

        // The database stays open for the whole activity, because the click handler and the login
        // task both read or write through it later.
        bd = new BaseDatos(this);
        bd.open();

        progressBar = (ProgressBar)findViewById(R.id.progressBarTaxista);
        progressBar.setVisibility(View.INVISIBLE);

        txtCorreo = (EditText)findViewById(R.id.txtCorreoTaxista);
        txtClave = (EditText)findViewById(R.id.txtClaveTaxista);
        btnLogin = (Button)findViewById(R.id.btnIniciarSesion);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A field counts as filled when its length is above zero, so a field holding only
                // spaces still passes.
                if(txtCorreo.getText().length() > 0 && txtClave.getText().length() > 0){
                    if(networkAvailable()){
                        // The empty string passed to execute is never read by doInBackground.
                        new ConexionLogin().execute("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Each keyboard hide is wrapped on its own, so a failure on the first
                        // field still lets the second one run, and failures are silently ignored.
                        try{
                            imm.hideSoftInputFromWindow(txtCorreo.getWindowToken(), 0);
                        }catch (Exception e){}
                        try{
                            imm.hideSoftInputFromWindow(txtClave.getWindowToken(), 0);
                        }catch (Exception e){}
                    }else{
                        Toast.makeText(getApplicationContext(), "Por favor verifique su conexión a internet",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Verifique los campos",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This check runs after the listener is set, so an existing driver row finishes this
        // screen before the user can interact with it.
        Cursor cursorTaxista = bd.CargarTaxista();
        if(cursorTaxista.getCount() > 0){
            irHomeTaxista();
        }
        cursorTaxista.close();
    }

    public boolean networkAvailable() {
        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            // The first network in the CONNECTED state returns true. A null array returns false
            // without logging; only a missing ConnectivityManager is logged.
            NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();

            if (netInfo != null) {
                for (NetworkInfo net : netInfo) {
                    if (net.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }else {
            Log.d("NETWORK", "No network available");
        }
        return false;
    }

    /**
     * The Integer result is a status code: 250 when a reply arrived and 0 when anything threw. The
     * reply itself travels through publishProgress rather than through the result.
     */
    private class ConexionLogin extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... s) {
            try {
                //Conexion-validar login
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("token_app","TOKEN_APP_PLACEHOLDER"));
                postParameters.add(new BasicNameValuePair("correo",txtCorreo.getText().toString()));
                postParameters.add(new BasicNameValuePair("clave",txtClave.getText().toString()));
                Cursor cursorDispositivo = bd.CargarDispositivo();
                // The device cursor is read by column position, with column 0 sent as the token
                // and column 1 as the device. With an empty table, getString throws, the catch
                // below returns 0, and onPostExecute shows the connection toast.
                cursorDispositivo.moveToFirst();
                postParameters.add(new BasicNameValuePair("token",cursorDispositivo.getString(0)));
                postParameters.add(new BasicNameValuePair("dispositivo",cursorDispositivo.getString(1)));
                cursorDispositivo.close();

                String response = CustomHttpClient.executeHttpPost("https://api.example/servicio/valida_usuario.php", postParameters);
                publishProgress(response);
            }catch (Exception exception_conexion_login){
                Log.d("EXCEPTION LOGIN!!!!!!!!!!", exception_conexion_login.toString());
                return 0;
            }
            // onPostExecute ignores 250. On success, onProgressUpdate alone hides the progress bar
            // and handles the reply.
            return 250;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // A failed request or a missing device row: the form comes back with a message.
            if(resultado == 0){
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "Por favor verifique su conexión a internet",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String response = values[0];
            Log.d("RESPUESTA LOGIN",response);

            //Comparar respuesta del servidor con un mensaje de error posible
            if(response.contains("Datos de ingreso incorrectos") ||
               response.contains("El conductor no tiene asignado ningun taxi") ||
               response.contains("Error en el token de seguridad") ||
               response.contains("El tipo de taxi no esta disponible") ||
               response.contains("Error al actualizar el taxi")){

                Toast.makeText(getApplicationContext(), response,Toast.LENGTH_SHORT).show();
            }else{
                // A reply that matches no known error and is not valid JSON prints a stack trace
                // and shows an error toast.
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when any of the fifteen keys is absent, and
                    // the arguments are evaluated before the call. In that case CrearTaxista is
                    // not reached and no row is written.
                    bd.CrearTaxista(jsonObject.getString("conductor_id"), jsonObject.getString("conductor_nombre"), jsonObject.getString("conductor_apellido"),
                                    jsonObject.getString("conductor_celular"), jsonObject.getString("conductor_foto"), jsonObject.getString("conductor_correo"),
                                    jsonObject.getString("taxi_id"), jsonObject.getString("taxi_placa"), jsonObject.getString("taxi_modelo"),
                                    jsonObject.getString("tipo_id"), jsonObject.getString("taxi_token"), jsonObject.getString("taxi_dispositivo"),
                                    jsonObject.getString("taxi_estado"), jsonObject.getString("tipo_nombre"), jsonObject.getString("tipo_costo"));
                    irHomeTaxista();
                }catch (JSONException exception){
                    exception.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error en la respuesta del servidor",Toast.LENGTH_SHORT).show();
                }
            }
            // The bar is hidden on every path through this method, whether the reply was an error
            // message, a stored driver or a parse failure.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void irHomeTaxista(){
        Toast.makeText(getApplicationContext(), "Bienvenido!", Toast.LENGTH_SHORT).show();
        // finish is called before the home screen is started with request code 0. Any result from
        // taxista_home therefore reaches an activity that is already finishing.
        finish();
        Intent i = new Intent(this, taxista_home.class);
        startActivityForResult(i, 0);
    }
}
