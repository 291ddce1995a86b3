/*
 * Logs a driver in through the real screens against a local HTTP server started before each test
 * and stopped after it, with the system property pointing CustomHttpClient at it. Each test opens
 * the login from menu's button, fills the form, waits for the progress bar to hide, then checks
 * the toast, the stored driver and where the activity went.
 */
package com.ralrivia.mitaxiconductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorTaxi;

/** The driver's login against the server's stand-in in stubs/ (job 4). */
@RunWith(RobolectricTestRunner.class)
public class taxistaTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer servidor;

	@Before
	public void iniciarServidor() throws Exception {
		// Port 0 lets the system pick a free port; the data file path is relative to the working
		// directory.
		servidor = ServidorTaxi.iniciar(0, "stubs/servidor/taxistas.txt");
		System.setProperty("mitaxi.servidor", "http://127.0.0.1:" + servidor.getAddress().getPort());
		// A device row lets menu's button open the login and gives the token and IMEI that the
		// login sends and stores.
		new BaseDatos(app).open().CrearDispositivo("reg-1", "356938035643809");
	}

	@After
	public void detenerServidor() {
		servidor.stop(0);
		// Clearing the property sends later tests back to the URLs as the app builds them.
		System.clearProperty("mitaxi.servidor");
	}

	// Opens the login from the start screen's button, as a user does.
	private taxista abrirLogin() {
		menu inicio = Robolectric.buildActivity(menu.class).setup().get();
		inicio.findViewById(R.id.btnTaxista).performClick();
		// The login is built from the intent menu started, so it gets the same extras a user's tap
		// gives.
		return Robolectric.buildActivity(taxista.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
	}

	// Fills the form, presses the button and waits until the reply has been handled.
	private void iniciarSesion(taxista login, String correo, String clave) throws InterruptedException {
		((EditText) login.findViewById(R.id.txtCorreoTaxista)).setText(correo);
		((EditText) login.findViewById(R.id.txtClaveTaxista)).setText(clave);
		login.findViewById(R.id.btnIniciarSesion).performClick();
		View progreso = login.findViewById(R.id.progressBarTaxista);
		// The bar is visible while the request runs; each pass sleeps 10 ms and idles the main
		// looper so the reply's UI work can run, for at most five seconds.
		for (int i = 0; i < 500 && progreso.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(login.getMainLooper()).idle();
		}
	}

	@Test
	public void loginCorrectoGuardaTaxistaYAbreHome() throws Exception {
		taxista login = abrirLogin();
		iniciarSesion(login, "ana@example.com", "secreto");

		assertEquals("Bienvenido!", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals(taxista_home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Cursor taxista = new BaseDatos(app).open().CargarTaxista();
		assertEquals(1, taxista.getCount());
		taxista.moveToFirst();
		assertEquals("7", taxista.getString(0));
		// Columns 10 and 11 hold the token and IMEI from the device row set up before the test.
		assertEquals("reg-1", taxista.getString(10));
		assertEquals("356938035643809", taxista.getString(11));
		assertEquals("5000", taxista.getString(14));
	}

	@Test
	public void errorDelServidorSeMuestraSinGuardar() throws Exception {
		taxista login = abrirLogin();
		iniciarSesion(login, "ana@example.com", "otra");

		assertEquals("Datos de ingreso incorrectos", ShadowToast.getTextOfLatestToast());
		// A refused login keeps the screen open and stores nothing.
		assertFalse(login.isFinishing());
		assertEquals(0, new BaseDatos(app).open().CargarTaxista().getCount());

		servidor.stop(0);
		// With the server stopped the request fails; the test expects the bar hidden again and the
		// same message as for no network.
		iniciarSesion(login, "ana@example.com", "secreto");
		assertEquals(View.INVISIBLE, login.findViewById(R.id.progressBarTaxista).getVisibility());
		assertEquals("Por favor verifique su conexión a internet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void camposRedYSesionGuardada() throws Exception {
		taxista login = abrirLogin();
		// An empty password gets a field-check toast.
		iniciarSesion(login, "ana@example.com", "");
		assertEquals("Verifique los campos", ShadowToast.getTextOfLatestToast());

		ConnectivityManager redes = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo red : redes.getAllNetworkInfo()) {
			// Every network is marked disconnected so the login sees no connection.
			shadowOf(redes).setNetworkInfo(red.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
											red.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		iniciarSesion(login, "ana@example.com", "secreto");
		assertEquals("Por favor verifique su conexión a internet", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		new BaseDatos(app).open().CrearTaxista("7", "Ana", "Rojas", "300", "foto", "ana@example.com", "12", "ABC123",
											   "2014", "1", "tok", "imei", "1", "Economico", "5000");
		// With a driver already stored, opening the login finishes it at once and starts the home
		// screen.
		taxista guardado = Robolectric.buildActivity(taxista.class).setup().get();
		assertTrue(guardado.isFinishing());
		assertEquals(taxista_home.class.getName(), shadowOf(guardado).getNextStartedActivity().getComponent().getClassName());
	}
}
